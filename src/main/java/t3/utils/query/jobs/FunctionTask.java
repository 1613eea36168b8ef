/*
 * run only calls execute; getDelay returns 0 unless a subclass overrides it, and run itself never
 * waits.
 */
package t3.utils.query.jobs;

/**
 * A unit of work run on a worker thread: run() performs execute(), after getDelay() milliseconds
 * when the runner honours a delay.
 */
public abstract class FunctionTask implements Runnable {

    public abstract void execute();

    @Override
    public void run() {
        execute();
    }

    public long getDelay() {
        return 0;
    }
}
