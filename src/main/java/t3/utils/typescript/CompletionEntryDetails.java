/*
 * Holds the display parts and documentation parts for one completion entry. There are only
 * getters, and they return the arrays as stored, without copying.
 */
package t3.utils.typescript;

/**
 * The signature and documentation of one entry.
 */
public class CompletionEntryDetails {
	private DisplayPart[] displayParts;
	private DisplayPart[] documentation;

	public DisplayPart[] getDisplayParts() {
		return displayParts;
	}

	public DisplayPart[] getDocumentation() {
		return documentation;
	}
}
