/*
 * Holds at most one throwable; setError(null) clears it, and hasError is a null check. The run
 * body is left to subclasses.
 */
package t3.utils.async.tasks;

/**
 * The callback of a background task, run after it on the caller's thread; it carries the task's
 * error, if it had one.
 */
public abstract class ErrorAwareTask implements Runnable {
    private Throwable error;

    public void setError(Throwable error) {
        this.error = error;
    }

    public boolean hasError() {
        return error != null;
    }

    public Throwable getError() {
        return error;
    }
}
