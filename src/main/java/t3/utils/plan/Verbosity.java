/*
 * Explain verbosity levels, each carrying the mode string that getVerbosity returns.
 */
package t3.utils.plan;

public enum Verbosity {
	QUERY_PLANNER("queryPlanner"),
	EXECUTION_STATS("executionStats");
	private final String verbosity;
	
	Verbosity(String verbosity) {
		this.verbosity = verbosity;
	}
	
	public String getVerbosity() {
		return verbosity;
	}
}
