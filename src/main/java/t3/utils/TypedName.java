/*
 * Pairs a completion name with its kind; toString gives only the name, so any list or label that
 * prints the object shows the bare name.
 */
package t3.utils;

/**
 * A name offered for completion with its kind (database name, collection name, ...).
 */
public class TypedName {
	private final String name;
	private final String kind;

	public TypedName(String name, String kind) {
		this.name = name;
		this.kind = kind;
	}

	public String getName() {
		return name;
	}

	public String getKind() {
		return kind;
	}

	@Override
	public String toString() {
		return name;
	}
}
