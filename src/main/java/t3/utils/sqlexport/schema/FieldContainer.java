/*
 * Base for schema nodes that own named child fields. The fields are held in a LinkedHashMap, so
 * lookups go by name and iteration keeps first-insertion order.
 */
package t3.utils.sqlexport.schema;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import app.utils.document.FieldType;

public abstract class FieldContainer extends SchemaNode {

	/**
	 * Adding a field under a name that already exists replaces the stored field but keeps the
	 * name's original position in the order.
	 */
	private final LinkedHashMap<String, SchemaField> fieldsByName;
	
	public FieldContainer(FieldType type) {
		this(type, Collections.<SchemaField> emptyList());
	}
	
	public FieldContainer(FieldType type, List<SchemaField> fields) {
		super(type);
		this.fieldsByName = indexFields(fields);
	}
	
	public List<SchemaField> getFields() {
		// Returns a read-only copy, so fields added later do not show up in a list already
		// returned.
		return Collections.unmodifiableList(new LinkedList<>(fieldsByName.values()));
	}
	
	public SchemaField getField(String fieldName) {
		return fieldsByName.get(fieldName);
	}
	
	public boolean hasField(String fieldName) {
		return fieldsByName.containsKey(fieldName);
	}
	
	public boolean contains(SchemaField field) {
		// SchemaField does not override equals, so this looks for the same instance, scanning
		// every field.
		return fieldsByName.containsValue(field);
	}
	
	public void addField(SchemaField field) {
		fieldsByName.put(field.getName(), field);
	}
	
	private static LinkedHashMap<String, SchemaField> indexFields(List<SchemaField> fields) {
		LinkedHashMap<String, SchemaField> fieldsByName = new LinkedHashMap<>();
		for (SchemaField field : fields) {
			fieldsByName.put(field.getName(), field);
		}
		return fieldsByName;
	}

}
