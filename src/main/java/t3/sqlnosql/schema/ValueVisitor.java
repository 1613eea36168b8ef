/*
 * Callbacks, one for each ValueType constant, whose results ValueType.visit returns.
 */
package t3.sqlnosql.schema;

public interface ValueVisitor {
	Object visitString();
	Object visitBool();
	Object visitBytes();
	Object visitTimestamp();
	Object visitDouble();
	Object visitInt32();
	Object visitJson();
	Object visitInt64();
	Object visitDecimal();
}
