/*
 * Contract of a stoppable cursor-reading task, with its progress counters.
 */
package app.utils.docsview;

/**
 * A task that reads a cursor on a worker thread and can be stopped while it runs.
 */
public interface CursorTask extends Runnable {

	boolean isStarted();

	boolean isStopped();

	void stop();

	long getCursorId();

	long getDocumentsYielded();
}
