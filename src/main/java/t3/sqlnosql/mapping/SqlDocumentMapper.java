/*
 * Reads a mapper's field name from an untyped object; anything that is not a mapper fails with
 * ClassCastException.
 */
package t3.sqlnosql.mapping;

/**
 * Field names of column mappers.
 */
public final class SqlDocumentMapper {

    private SqlDocumentMapper() {
    }

    public static String toFieldName(Object mapper) {
        return ((SqlFieldMapper) mapper).getFieldName();
    }
}
