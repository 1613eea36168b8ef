/*
 * Wraps the exception of a failed profiler connect so that it can travel as an ordinary future
 * value.
 */
package t3.dataman.gui.profiler;

/**
 * The outcome of a profiler connect that failed or was cancelled.
 */
class ErrorResult {

	private final Throwable error;

	ErrorResult(Throwable error) {
		this.error = error;
	}

	Throwable getError() {
		return error;
	}
}
