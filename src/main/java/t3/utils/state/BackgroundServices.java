/*
 * Runs background jobs one at a time on a single daemon thread, in the order they are scheduled.
 * start must come before schedule; stop discards the executor, and a later start creates a new
 * one. All three methods lock the enum instance, so they cannot interleave.
 */
package t3.utils.state;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.pmw.tinylog.Logger;

import t3.utils.NamedThread;

/**
 * Runs background work of the application (such as the update check) on one daemon thread, from
 * start until stop.
 */
public enum BackgroundServices {
    INSTANCE;

    private ExecutorService executor;

    public synchronized void start() {
        // A second start while running keeps the existing executor and its queue.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(task -> {
                NamedThread thread = new NamedThread(task, "Background services");
                // A daemon thread, so pending work never keeps the JVM from exiting.
                thread.setDaemon(true);
                return thread;
            });
        }
    }

    /**
     * Runs the work once in the background; a failure is logged.
     */
    public synchronized void schedule(Runnable work) {
        // Work scheduled before start, or after stop, fails at once instead of being queued.
        if (executor == null) {
            throw new IllegalStateException("Background services are not started");
        }
        executor.execute(() -> {
            try {
                work.run();
            } catch (RuntimeException e) {
                Logger.error(e, "Background work failed");
            }
        });
    }

    public synchronized void stop() {
        if (executor != null) {
            // shutdownNow interrupts the running job and drops queued ones, which never run.
            executor.shutdownNow();
            executor = null;
        }
    }
}
