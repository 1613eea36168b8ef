/*
 * Wraps a java.lang.Process that ProcessStarter created: callers read its merged output stream,
 * poll isDone or getResult, block in awaitTermination or destroy it, and hook follow-up work onto
 * its exit.
 */
package t3.process;

import java.io.InputStream;

/**
 * A started external program. Tasks added to it run once it has ended; its result is the exit code.
 */
public class RunningProcess {

    private final Process process;
    private final String description;

    RunningProcess(Process process, String description) {
        this.process = process;
        this.description = description;
    }

    public void addTask(Runnable task) {
        // thenRun on the onExit future runs the task after the exit; if the process has already
        // ended, it runs at once on the calling thread.
        process.onExit().thenRun(task);
    }

    public String describe() {
        return description;
    }

    public InputStream getInputStream() {
        return process.getInputStream();
    }

    public void terminate() {
        process.destroy();
    }

    public void awaitTermination() {
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it; the method then returns,
            // and the process may still be running.
            Thread.currentThread().interrupt();
        }
    }

    public boolean isDone() {
        return !process.isAlive();
    }

    /** the exit code, or null while the program runs */
    public Object getResult() {
        // exitValue is read only once isAlive is false, because it throws while the process runs;
        // a clean exit yields "exit code 0".
        return process.isAlive() ? null : "exit code " + process.exitValue();
    }
}
