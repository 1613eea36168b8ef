/*
 * A FieldTypeLabelProvider holding a name and an int value. Both factories create parentless
 * nodes, and ofIndex uses an empty name. toString returns the name.
 */
package t3.utils.aggregate.fields;

public class ScopeNode extends FieldTypeLabelProvider {

	public ScopeNode(String name, int value, FieldTypeLabelProvider parent) {
		super(name, value, parent);
	}

	public static ScopeNode ofIndex(int index) {
		return new ScopeNode("", index, null);
	}

	public static ScopeNode of(String name, int index) {
		return new ScopeNode(name, index, null);
	}

	@Override
	public String toString() {
		return getName();
	}

}
