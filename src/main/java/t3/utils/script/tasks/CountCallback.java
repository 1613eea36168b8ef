/*
 * A single-method callback through which a task reports one long count.
 */
package t3.utils.script.tasks;

/**
 * Receives the number of documents a function task changed.
 */
public interface CountCallback {

    void setCount(long count);
}
