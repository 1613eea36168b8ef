/*
 * Handle for one admitted task: lifecycle calls, a status message and elapsed time.
 */
package t3.utils.tasks;

public interface TaskHandle {
	void start();

	void finish();

	void setMessage(String message);

	String getMessage();

	long getElapsed();
}
