/*
 * Describes one column-to-field mapping through three getters, with getName returning the field
 * name by default. The static helpers cast untyped list elements to a mapper. of builds an
 * anonymous mapper that returns, unchanged, the three values it was given.
 */
package t3.sqlnosql.mapping;

import app.utils.document.FieldType;

/**
 * How one column of a row becomes a field of a document: the column, the field's name (dotted for
 * an embedded field) and its type (UNDEFINED: as the column's type gives it).
 */
public interface SqlFieldMapper {

    String getColumnName();

    FieldType getFieldType();

    String getFieldName();

    default String getName() {
        return getFieldName();
    }

    /** the column of a mapper, for lists of mappers */
    static String toColumn(Object mapper) {
        // Elements that are not a SqlFieldMapper fail with ClassCastException.
        return ((SqlFieldMapper) mapper).getColumnName();
    }

    /** a column written to the field of the same name, typed as the column gives it */
    static SqlFieldMapper of(String column, String field, FieldType type) {
        return new SqlFieldMapper() {
            @Override
            public String getColumnName() {
                return column;
            }

            @Override
            public FieldType getFieldType() {
                return type;
            }

            @Override
            public String getFieldName() {
                return field;
            }
        };
    }
}
