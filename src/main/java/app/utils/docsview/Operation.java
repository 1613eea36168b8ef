/*
 * A cancellable one-shot job that also exposes a sequence number and a count of replaced jobs.
 */
package app.utils.docsview;

/**
 * A job that runs once, can be cancelled and tells whether it is still running.
 */
public interface Operation extends Runnable {

    void cancel();

    boolean isStarted();

    boolean isRunning();

    long getSequence();

    long getReplacedCount();
}
