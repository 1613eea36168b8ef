/*
 * Wraps another TransferListener and passes every callback on to it until cancel() is called,
 * after which each callback is silently dropped. The flag is volatile, so a cancel made on one
 * thread is seen by callbacks arriving on the transfer thread.
 */
package t3.utils.dataio.task;

public class CancellableTransferListener implements TransferListener {
    private final TransferListener delegate;
    private volatile boolean cancelled = false;

    /**
     * This is a one-way switch: nothing resets the flag, so a cancelled wrapper stays silent for
     * the rest of its life.
     */
    public void cancel() {
        cancelled = true;
    }

    public CancellableTransferListener(TransferListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(TransferProgress progress) {
        if (!cancelled) delegate.onSuccess(progress);
    }

    @Override
    public void onCancel(TransferProgress progress) {
        if (!cancelled) delegate.onCancel(progress);
    }

    @Override
    public void onError(TransferProgress progress, String message) {
        if (!cancelled) delegate.onError(progress, message);
    }

    @Override
    public void onError(TransferProgress progress, Throwable throwable) {
        if (!cancelled) delegate.onError(progress, throwable);
    }

    @Override
    public void onProgressMessage(String s) {
        if (!cancelled) delegate.onProgressMessage(s);
    }

    @Override
    public void onProgress(long processed, long totalSize) {
        if (!cancelled) delegate.onProgress(processed, totalSize);
    }
}
