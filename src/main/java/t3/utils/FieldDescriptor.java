/*
 * Describes a completion candidate whose identity is its name and kind only. The label and source
 * ride along for display and play no part in equality.
 */
package t3.utils;

import java.util.Objects;

/**
 * A field offered for completion: its name, its kind (field key or field reference) and, where
 * known, a label and the source it came from.
 */
public class FieldDescriptor {
	private final String name;
	private final String kind;
	private final String label;
	private final String source;

	public FieldDescriptor(String name, String kind) {
		this(name, kind, null, null);
	}

	public FieldDescriptor(String name, String kind, String label, String source) {
		this.name = name;
		this.kind = kind;
		this.label = label;
		this.source = source;
	}

	public String getName() {
		return name;
	}

	public String getKind() {
		return kind;
	}

	public String getLabel() {
		return label;
	}

	public String getSource() {
		return source;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FieldDescriptor)) {
			return false;
		}
		FieldDescriptor other = (FieldDescriptor) o;
		// Because label and source are ignored, the same field reported by two sources counts once
		// in a set. name must be non-null since it is dereferenced here, while kind may be null.
		return name.equals(other.name) && Objects.equals(kind, other.kind);
	}

	@Override
	public int hashCode() {
		// Hashes exactly the two fields that equals compares, so equal descriptors always share a
		// hash.
		return Objects.hash(name, kind);
	}

	@Override
	public String toString() {
		// A descriptor prints as its bare name, without kind, label or source.
		return name;
	}
}
