/*
 * Fixed set of shared leaf schema nodes, one per scalar FieldType plus the markers UNKNOWN, MIXED,
 * UNDEFINED and NULL. The constructor is private, so these constants are the only instances.
 * Because SchemaNode compares by type alone, each constant equals any other node of the same type,
 * and SchemaField hands out the same objects to many fields.
 */
package t3.utils.sqlexport.schema;

import app.utils.document.FieldType;

public class ScalarSchema extends SchemaNode {

	/**
	 * SchemaField returns unknown for a field that has no nodes. It returns mixed for any type
	 * that matches no case in buildSchemaNodeOfType, including UNKNOWN itself.
	 */
	public static final ScalarSchema unknown = new ScalarSchema(FieldType.UNKNOWN);
	public static final ScalarSchema mixed = new ScalarSchema(FieldType.MIXED);
	public static final ScalarSchema undefined = new ScalarSchema(FieldType.UNDEFINED);
	public static final ScalarSchema objectId = new ScalarSchema(FieldType.OBJECT_ID);
	public static final ScalarSchema dbRef = new ScalarSchema(FieldType.DBREF);
	public static final ScalarSchema string = new ScalarSchema(FieldType.STRING);
	public static final ScalarSchema number = new ScalarSchema(FieldType.NUMBER);
	public static final ScalarSchema numberInt = new ScalarSchema(FieldType.NUMBER_INT);
	public static final ScalarSchema numberLong = new ScalarSchema(FieldType.NUMBER_LONG);
	public static final ScalarSchema numberDecimal = new ScalarSchema(FieldType.NUMBER_DECIMAL);
	public static final ScalarSchema bool = new ScalarSchema(FieldType.BOOLEAN);
	public static final ScalarSchema date = new ScalarSchema(FieldType.DATE);
	public static final ScalarSchema timestamp = new ScalarSchema(FieldType.TIMESTAMP);
	public static final ScalarSchema code = new ScalarSchema(FieldType.CODE);
	public static final ScalarSchema codeWithScope = new ScalarSchema(FieldType.CODE_WITH_SCOPE);
	public static final ScalarSchema regex = new ScalarSchema(FieldType.REGEX);
	public static final ScalarSchema binary = new ScalarSchema(FieldType.BINARY);
	public static final ScalarSchema symbol = new ScalarSchema(FieldType.SYMBOL);
	public static final ScalarSchema minKey = new ScalarSchema(FieldType.MIN_KEY);
	public static final ScalarSchema maxKey = new ScalarSchema(FieldType.MAX_KEY);
	public static final ScalarSchema nullType = new ScalarSchema(FieldType.NULL);
	
	@Override
	public String toString() {
		// Uses FieldType's toString in place of the toEnumString form that SchemaNode prints.
		return getType().toString();
	}
	
	private ScalarSchema(FieldType type) {
		super(type);
	}

}
