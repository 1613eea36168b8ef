/*
 * An immutable node in a chain walked upward through getParent; a null parent ends the chain.
 */
package t3.utils.aggregate.fields;

/**
 * A named node of a completion reference chain (scope, indexed or text reference), with its kind
 * and the node it hangs under.
 */
public class FieldTypeLabelProvider {
	private final String name;
	private final int kind;
	private final FieldTypeLabelProvider parent;

	public FieldTypeLabelProvider(String name, int kind, FieldTypeLabelProvider parent) {
		this.name = name;
		this.kind = kind;
		this.parent = parent;
	}

	public String getName() {
		return name;
	}

	public int getKind() {
		return kind;
	}

	public FieldTypeLabelProvider getParent() {
		return parent;
	}

	/**
	 * Always true here; subclasses can override it.
	 */
	public boolean isResolved() {
		return true;
	}
}
