/*
 * Callers poll isStarted, isFinished and the two sizes to show progress; a fraction only makes
 * sense once the total is no longer -2.
 */
package app.utils.docsview;

/**
 * A long job that runs on a worker thread and can be asked how far it got, or cancelled.
 */
public interface MaskingReport extends Runnable {

    boolean isStarted();

    boolean isFinished();

    void cancel();

    /** the total size, -2 while unknown */
    long getTotalSize();

    long getProcessedSize();
}
