/*
 * Scalar kinds a column value can map to; visit dispatches each constant to the matching
 * ValueVisitor method and returns that method's result.
 */
package t3.sqlnosql.schema;

/** A simple (scalar) value type. */
public enum ValueType {
	STRING, BYTES, TIMESTAMP, BOOL,
	JSON,
	DOUBLE, INT32, INT64, DECIMAL;

	public Object visit(ValueVisitor visitor) {
		switch (this) {
			case BYTES: return visitor.visitBytes();
			case DOUBLE: return visitor.visitDouble();
			case INT32: return visitor.visitInt32();
			case INT64: return visitor.visitInt64();
			case JSON: return visitor.visitJson();
			case STRING: return visitor.visitString();
			case TIMESTAMP: return visitor.visitTimestamp();
			case BOOL: return visitor.visitBool();
			case DECIMAL: return visitor.visitDecimal();
			default:
				// Reached only by a constant that has no case above.
				throw new IllegalArgumentException();
		}
	}
}
