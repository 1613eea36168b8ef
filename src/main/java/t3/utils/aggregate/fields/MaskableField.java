/*
 * Keeps a mutable entry list: the constructor copies its argument, but getEntries returns the live
 * list and setEntries keeps its argument without copying.
 */
package t3.utils.aggregate.fields;

import java.util.ArrayList;
import java.util.List;

/**
 * The completion entries that a group offers for one text.
 */
public class MaskableField {
	private List<CompletionEntry> entries;

	public MaskableField(List<CompletionEntry> entries) {
		this.entries = new ArrayList<>(entries);
	}

	public List<CompletionEntry> getEntries() {
		return entries;
	}

	public void setEntries(List<CompletionEntry> entries) {
		this.entries = entries;
	}
}
