/*
 * Schema node of type OBJECT whose named child fields come from FieldContainer; both constructors
 * and create() start from a list of fields, empty by default.
 */
package t3.utils.sqlexport.schema;

import java.util.Collections;
import java.util.List;

import app.utils.document.FieldType;

public class ObjectSchema extends FieldContainer {

	public ObjectSchema() {
		this(Collections.<SchemaField> emptyList());
	}
	
	public ObjectSchema(List<SchemaField> fields) {
		super(FieldType.OBJECT, fields);
	}
	
	public static ObjectSchema create() {
		return new ObjectSchema();
	}
	
	@Override
	public String toString() {
		return "Object";
	}

}
