/*
 * Read-only entry with a name, kind and kind modifiers; nothing in the class assigns these fields.
 */
package t3.utils.typescript;

/**
 * One entry that the language service offers at a position.
 */
public class TypeScriptCompletionEntry {
	private String name;
	private String kind;
	private String kindModifiers;

	public String getName() {
		return name;
	}

	public String getKind() {
		return kind;
	}

	public String getKindModifiers() {
		return kindModifiers;
	}
}
