/*
 * A single-method callback that takes a task's result as an untyped Object.
 */
package t3.utils.script.tasks;

/**
 * Receives the result of a function task.
 */
public interface ResultCallback {

    void setResult(Object result);
}
