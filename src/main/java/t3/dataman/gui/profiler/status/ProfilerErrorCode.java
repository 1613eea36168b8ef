/*
 * Lists each status and error that the panel can show, with a short title and a message;
 * getStyledFullMessage joins them and picks the title's style.
 */
package t3.dataman.gui.profiler.status;

import org.eclipse.jface.viewers.StyledString;

/**
 * The states and errors that the profiler panel tells the user of, each with its message.
 */
public enum ProfilerErrorCode {
	/**
	 * showError keeps the controls disabled for this code and for NO_PERMISSION.
	 */
	UNSUPPORTED("Not supported", "The server does not support the database profiler (e.g. a hosted or shared tier)."),
	NO_PERMISSION("No permission", "You are not allowed to read or set the profiling level of this database. The profiler needs the enableProfiler action and find on system.profile."),
	UNABLE_TO_GET_PROFILING_STATUS("Error", "Unable to get the profiling status."),
	UNABLE_TO_SET_PROFILING_STATUS("Error", "Unable to set the profiling status."),
	/**
	 * The only code whose title is styled as a qualifier instead of as a counter.
	 */
	OFF("OFF", "Profiling is off. Select On and Reset to record the operations on this database."),
	ERROR_CONNECTING_REPLICA_MEMBER("Error", "Unable to connect to the replica set member %s: %s");

	private final String title;
	private final String message;

	ProfilerErrorCode(String title, String message) {
		this.title = title;
		this.message = message;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	/** The title in bold red (or grey for OFF), then the message. */
	public StyledString getStyledFullMessage() {
		// Example: NO_PERMISSION gives "No permission: " in the counter style, then the message in
		// plain text.
		StyledString text = new StyledString(title + ": ", this == OFF ? StyledString.QUALIFIER_STYLER : StyledString.COUNTER_STYLER);
		return text.append(message);
	}
}
