package t3.utils;

import java.util.EnumSet;
import java.util.Optional;

import app.utils.document.FieldType;

/**
 * The numeric BSON types (double, int, long, decimal).
 */
public final class NumberTypes {

    private static final EnumSet<FieldType> NUMBERS = EnumSet.of(FieldType.NUMBER, FieldType.NUMBER_INT, FieldType.NUMBER_LONG, FieldType.NUMBER_DECIMAL);

    private NumberTypes() {
    }

    /** The type itself when it is numeric, else empty. */
    public static Optional<FieldType> numberTypeOf(FieldType type) {
        return NUMBERS.contains(type) ? Optional.of(type) : Optional.empty();
    }
}
