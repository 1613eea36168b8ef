/*
 * An abstract task whose one method, execute, does all of its work.
 */
package t3.utils.script.tasks;

/**
 * A unit of work on the stored functions, run off the UI thread; it reports through its callback.
 */
public abstract class FunctionTask {

    public abstract void execute();
}
