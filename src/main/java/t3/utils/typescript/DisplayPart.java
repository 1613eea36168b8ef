/*
 * Read-only pair of a fragment's text and its kind; nothing in the class assigns either field.
 */
package t3.utils.typescript;

/**
 * A piece of a signature or of documentation, with its kind ("methodName", "parameterName",
 * "punctuation", "text", ...).
 */
public class DisplayPart {
	private String text;
	private String kind;

	public String getText() {
		return text;
	}

	public String getKind() {
		return kind;
	}
}
