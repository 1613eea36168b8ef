/*
 * Three modes, each with a display label that toString returns and fromString reads back, so
 * changing a label changes what fromString accepts.
 */
package app.compare;

/**
 * Which fields of a document pair a comparison looks at.
 */
public enum FieldMode {
	ALL_FIELDS("All fields"), SPECIFIC_FIELDS("Specific fields"), IGNORED_FIELDS("All fields except ignored");

	private final String label;

	FieldMode(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}

	/**
	 * Reads the label that toString writes; anything else, null included, gives ALL_FIELDS.
	 */
	public static FieldMode fromString(String s) {
		for (FieldMode mode : values()) {
			if (mode.label.equals(s)) {
				return mode;
			}
		}
		return ALL_FIELDS;
	}
}
