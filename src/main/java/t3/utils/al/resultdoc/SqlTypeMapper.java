package t3.utils.al.resultdoc;

import t3.sqlnosql.schema.ValueVisitor;
import t3.sqlnosql.tosql.SqlType;

/**
 * Maps column value types to the SQL types used for query parameters.
 */
class SqlTypeMapper implements ValueVisitor {

    final QueryRunner owner;

    SqlTypeMapper(QueryRunner owner) {
        this.owner = owner;
    }

    @Override
    public SqlType textType() {
        return SqlType.TEXT;
    }

    @Override
    public SqlType boolType() {
        return SqlType.BOOL;
    }

    @Override
    public SqlType bytesType() {
        return SqlType.BYTES;
    }

    @Override
    public SqlType timestampType() {
        return SqlType.TIMESTAMP;
    }

    @Override
    public SqlType doubleType() {
        return SqlType.DOUBLE;
    }

    @Override
    public SqlType int32Type() {
        return SqlType.INT32;
    }

    @Override
    public SqlType jsonType() {
        return SqlType.JSON;
    }

    @Override
    public SqlType int64Type() {
        return SqlType.INT64;
    }

    /**
     * Float columns are bound as DOUBLE parameters, the same as double columns.
     */
    @Override
    public SqlType floatType() {
        return SqlType.DOUBLE;
    }

}
