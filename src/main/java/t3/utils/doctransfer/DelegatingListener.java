/*
 * Base listener that passes each callback it implements straight to a wrapped TransferListener. A
 * subclass overrides only the events it wants to change, as SilentListener does for success.
 */
package t3.utils.doctransfer;

import t3.utils.dataio.task.TransferListener;
import t3.utils.dataio.task.TransferProgress;

abstract class DelegatingListener implements TransferListener {

    private final TransferListener delegate;

    /**
     * The delegate is stored as given, with no null check, and receives every call a subclass does
     * not override.
     */
    public DelegatingListener(TransferListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(TransferProgress progress) {
        delegate.onSuccess(progress);
    }

    @Override
    public void onCancel(TransferProgress progress) {
        delegate.onCancel(progress);
    }

    @Override
    public void onError(TransferProgress progress, String message) {
        delegate.onError(progress, message);
    }

    @Override
    public void onError(TransferProgress progress, Throwable error) {
        delegate.onError(progress, error);
    }

    @Override
    public void onProgressMessage(String message) {
        delegate.onProgressMessage(message);
    }

    @Override
    public void onProgress(long processed, long total) {
        delegate.onProgress(processed, total);
    }
}
