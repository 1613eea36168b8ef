/*
 * Holds the completion entries for a position and the global-completion flag. There are only
 * getters; the list is returned as stored.
 */
package t3.utils.typescript;

import java.util.List;

/**
 * The entries at a position, and whether they are the global names (no object before the caret).
 */
public class CompletionInfo {
	private boolean isGlobalCompletion;
	private List<TypeScriptCompletionEntry> entries;

	public List<TypeScriptCompletionEntry> getEntries() {
		return entries;
	}

	public boolean isGlobalCompletion() {
		return isGlobalCompletion;
	}
}
