/*
 * An enum singleton around one single-thread executor. start creates the executor once, and submit
 * queues a job to run after the ones before it. stop interrupts running work and drops queued
 * jobs, after which start makes a fresh executor.
 */
package t3.jobs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import t3.utils.NamedThread;

/**
 * Runs jobs one after another on a daemon thread, from start until stop.
 */
public enum JobRunner {
    INSTANCE;

    private ExecutorService executor;

    public synchronized void start() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(task -> {
                NamedThread thread = new NamedThread(task, "Job runner");
                thread.setDaemon(true);
                return thread;
            });
        }
    }

    public synchronized void submit(Runnable job) {
        executor.execute(job);
    }

    public synchronized void stop() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
