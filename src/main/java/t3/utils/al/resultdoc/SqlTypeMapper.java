/*
 * Visitor that returns the SqlType for each column value type. QueryRunner uses it to type the
 * parameters of its key filters.
 */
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
    public SqlType visitString() {
        return SqlType.TEXT;
    }

    @Override
    public SqlType visitBool() {
        return SqlType.BOOL;
    }

    @Override
    public SqlType visitBytes() {
        return SqlType.BYTES;
    }

    @Override
    public SqlType visitTimestamp() {
        return SqlType.TIMESTAMP;
    }

    @Override
    public SqlType visitDouble() {
        return SqlType.DOUBLE;
    }

    /**
     * 32-bit and 64-bit integers keep distinct types, INT32 and INT64.
     */
    @Override
    public SqlType visitInt32() {
        return SqlType.INT32;
    }

    @Override
    public SqlType visitJson() {
        return SqlType.JSON;
    }

    @Override
    public SqlType visitInt64() {
        return SqlType.INT64;
    }

    /**
     * Decimal columns share DOUBLE with double columns. No other case maps two value kinds to one
     * SqlType.
     */
    @Override
    public SqlType visitDecimal() {
        return SqlType.DOUBLE;
    }

}
