/*
 * Reads one result value with the accessor that matches its runtime type and passes the value to
 * the ValueConverter chosen for the destination field. The value's type dispatches to exactly one
 * visit method, so the source and target types together decide the converted object.
 */
package t3.sqlnosql;

import t3.sqlnosql.schema.ResultValue;
import t3.sqlnosql.schema.ValueVisitor;

class ColumnValueVisitor implements ValueVisitor {
    final ValueConverter converter;
    final ResultValue column;
    /**
     * Kept only for its dialect, which timestamp reads need.
     */
    final RecordMapper owner;

    ColumnValueVisitor(RecordMapper thiz, ValueConverter valueConv, ResultValue column) {
        this.owner = thiz;
        this.converter = valueConv;
        this.column = column;
    }

    @Override
    public Object visitString() {
        return converter.fromString(column.asString());
    }

    @Override
    public Object visitBool() {
        return converter.fromBool(column.asBoolean());
    }

    @Override
    public Object visitBytes() {
        return converter.fromBytes(column.asBytes());
    }

    @Override
    public Object visitTimestamp() {
        // Timestamps are the one read that depends on the owning mapper's dialect to turn the
        // stored value into a Date.
        return converter.fromTimestamp(column.asDate(owner.dialect));
    }

    @Override
    public Object visitDouble() {
        return converter.fromDouble(column.asDouble());
    }

    @Override
    public Object visitInt32() {
        return converter.fromInt32(column.asInt());
    }

    @Override
    public Object visitInt64() {
        return converter.fromInt64(column.asLong());
    }

    @Override
    public Object visitJson() {
        return converter.fromJson(column.asJson());
    }

    @Override
    public Object visitDecimal() {
        return converter.fromDecimal(column.asBigDecimal());
    }
}
