/*
 * Object schema that also gives direct access to the field named by ID_FIELD. getIdField is a
 * plain lookup by name, so it returns null when the object has no such field.
 */
package t3.utils.sqlexport.schema;

import java.util.Collections;
import java.util.List;

public class IdObjectSchema extends ObjectSchema {

	public static final String ID_FIELD = "_id";
	
	public IdObjectSchema() {
		super(Collections.<SchemaField> emptyList());
	}
	
	public IdObjectSchema(List<SchemaField> fields) {
		super(fields);
	}
	
	public IdObjectSchema(ObjectSchema schema) {
		super(schema.getFields());
	}
	
	public SchemaField getIdField() {
		return getField(ID_FIELD);
	}
	
}
