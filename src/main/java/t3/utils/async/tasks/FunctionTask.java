/*
 * An abstract unit of work with one method, execute, which takes no arguments and returns nothing.
 */
package t3.utils.async.tasks;

/**
 * A unit of background work; an unchecked exception from execute is the task's error.
 */
public abstract class FunctionTask {

    public abstract void execute();
}
