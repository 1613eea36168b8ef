/*
 * Tests whether the filter is an in-order subsequence of the name by greedy search: each filter
 * character is looked up after the position where the previous one matched.
 */
package t3.dataman.mongodb.shell.completion;

/**
 * Whether a completion name fits the text typed so far: its characters appear in the name in the
 * same order, ignoring case ("fO" fits "findOne").
 */
public final class CompletionMatcher {

	private CompletionMatcher() {
	}

	public static boolean matches(String filter, String name) {
		String f = filter.toLowerCase();
		String n = name.toLowerCase();
		int at = 0;
		for (int i = 0; i < f.length(); i++) {
			// For "fO" against "findone": f is found at 0, so at becomes 1, then o is found at 4.
			// An empty filter always matches.
			at = n.indexOf(f.charAt(i), at);
			if (at < 0) {
				return false;
			}
			// Moving past the match stops one name character from serving twice, so "oo" fails
			// against "findone".
			at++;
		}
		return true;
	}
}
