/*
 * Filters field types down to the four numeric ones, for callers that treat numbers alike.
 */
package t3.utils;

import java.util.Optional;

import app.utils.document.FieldType;

/**
 * The numeric field types (Double, Int32, Int64, Decimal128).
 */
public final class NumberTypes {

    private NumberTypes() {
    }

    /** The type itself when it is numeric, else empty. */
    public static Optional<FieldType> numberTypeOf(FieldType type) {
        // Switching on a null type throws NullPointerException, so callers must pass a non-null
        // type.
        switch (type) {
            case NUMBER:
            case NUMBER_INT:
            case NUMBER_LONG:
            case NUMBER_DECIMAL:
                return Optional.of(type);
            default:
                return Optional.empty();
        }
    }
}
