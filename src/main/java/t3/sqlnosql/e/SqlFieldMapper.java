/*
 * Adapts the import table's naming to the general mapper: the default methods answer
 * getColumnName, getFieldType and getFieldName from the source column, target type and target
 * field, so implementers supply only those three.
 */
package t3.sqlnosql.e;

import app.utils.document.FieldType;

/**
 * A column mapping as the SQL import's field table names it (source column, target field and
 * type); it is the mapping that SqlSource reads.
 */
public interface SqlFieldMapper extends t3.sqlnosql.mapping.SqlFieldMapper {

    String getSourceColumn();

    FieldType getTargetType();

    String getTargetField();

    @Override
    default String getColumnName() {
        return getSourceColumn();
    }

    @Override
    default FieldType getFieldType() {
        return getTargetType();
    }

    @Override
    default String getFieldName() {
        return getTargetField();
    }
}
