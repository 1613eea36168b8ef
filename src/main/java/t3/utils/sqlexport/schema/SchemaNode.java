/*
 * Base of all schema nodes. It holds one FieldType, and equality and hashing use that type alone,
 * so nodes of the same type collapse into one entry in sets.
 */
package t3.utils.sqlexport.schema;

import app.utils.document.FieldType;

public abstract class SchemaNode {

	private final FieldType type;
	
	public SchemaNode(FieldType type) {
		this.type = type;
	}
	
	public FieldType getType() {
		return type;
	}
	
	@Override
	public String toString() {
		return this.type.toEnumString();
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof SchemaNode)) return false;
		SchemaNode other = (SchemaNode) o;
		return (this.type == other.type);
	}
	
	@Override
	public int hashCode() {
		return this.type.hashCode();
	}

}
