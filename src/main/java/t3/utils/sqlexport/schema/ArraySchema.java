/*
 * Schema node for an array that keeps its element fields by name through FieldContainer, plus a
 * set of element types in which nodes count as equal when their FieldType matches.
 */
package t3.utils.sqlexport.schema;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.utils.document.FieldType;

public class ArraySchema extends FieldContainer {

	private Set<SchemaNode> types;

	public ArraySchema() {
		this(Collections.<SchemaNode> emptySet());
	}

	public ArraySchema(Set<SchemaNode> types) {
		super(FieldType.ARRAY);
		this.types = new HashSet<>(types);
	}

	@Override
	public void addField(SchemaField field) {
		super.addField(field);
		SchemaNode type  = field.getFirstNode();
		// Because SchemaNode equality is by type alone, a second element field of the same type,
		// such as a second object, leaves the set unchanged.
		this.types.add(type);
	}

	public Set<SchemaNode> getTypes() {
		return this.types;
	}

	public void addTypes(Set<SchemaNode> types) {
		this.types.addAll(types);
	}
	
	public static ArraySchema create()  {
		return new ArraySchema();
	}

	@Override
	public String toString() {
		return "Array";
	}

}
