/*
 * Wraps a MaskingReport so that run() blocks on a lock until openGate() is called, then runs the
 * wrapped task on the calling thread. Status, sizes and cancellation pass straight through to the
 * delegate, and a QueryHandle is carried along for callers.
 */
package t3.utils.dataio.task;

import app.utils.docsview.QueryHandle;
import app.utils.docsview.MaskingReport;

public class PausableTask implements MaskingReport {

    private final QueryHandle tracker;
    private final Object lock = new Object();
    private final MaskingReport delegate;
    /**
     * Starts closed; once opened, nothing closes it again, so later runs start at once.
     */
    private volatile boolean gateClosed = true;

    public PausableTask(MaskingReport delegate, QueryHandle tracker) {
        this.tracker = tracker;
        this.delegate = delegate;
    }

    public void openGate() {
        synchronized (lock) {
            gateClosed = false;
            lock.notifyAll();
        }
    }

    @Override
    public void run() {
        // Blocks until openGate() is called
        synchronized (lock) {
            try {
                while (gateClosed) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                // An interrupt while waiting surfaces as an unchecked exception, and the delegate
                // never runs.
                throw new RuntimeException(e);
            }
        }

        delegate.run();
    }

    @Override
    public boolean isStarted() {
        return delegate.isStarted();
    }

    @Override
    public boolean isFinished() {
        return delegate.isFinished();
    }

    @Override
    public void cancel() {
        delegate.cancel();
    }

    @Override
    public long getTotalSize() {
        return delegate.getTotalSize();
    }

    @Override
    public long getProcessedSize() {
        return delegate.getProcessedSize();
    }

    public QueryHandle getTracker() {
        return tracker;
    }
}
