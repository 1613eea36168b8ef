/*
 * Holds the fixed list of field types offered for a SQL import's columns; the class cannot be
 * instantiated.
 */
package t3.sqlnosql;

import java.util.Collection;
import java.util.List;

import app.utils.document.FieldType;

/**
 * The field types that a SQL import can write a column as; UNDEFINED (Autodetect) keeps the
 * column's own type.
 */
public final class SelectSQLOptions {

    /**
     * List.of makes this list unmodifiable.
     */
    public static final Collection<FieldType> importFieldTypes = List.of(FieldType.UNDEFINED, FieldType.STRING, FieldType.NUMBER_INT,
            FieldType.NUMBER_LONG, FieldType.NUMBER, FieldType.NUMBER_DECIMAL, FieldType.DATE, FieldType.BINARY);

    private SelectSQLOptions() {
    }
}
