/*
 * Carries a ProfilerErrorCode as an unchecked exception, so service calls can fail with a code the
 * panel shows.
 */
package t3.dataman.gui.profiler.status;

/**
 * A profiler command that failed, with the code the panel shows the message of.
 */
public class ProfilerException extends RuntimeException {

	private final ProfilerErrorCode errorCode;

	public ProfilerException(ProfilerErrorCode errorCode) {
		// The exception's message is the code's message text, so logs and callers see the same
		// words.
		super(errorCode.getMessage());
		this.errorCode = errorCode;
	}

	public ProfilerErrorCode getErrorCode() {
		return errorCode;
	}
}
