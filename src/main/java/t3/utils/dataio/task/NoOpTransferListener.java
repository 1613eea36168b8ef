/*
 * A listener that ignores every outcome; progress and message callbacks fall back to the
 * interface's empty defaults.
 */
package t3.utils.dataio.task;

class NoOpTransferListener implements TransferListener {
    @Override
    public void onSuccess(TransferProgress progress) {}

    @Override
    public void onCancel(TransferProgress progress) {}

    @Override
    public void onError(TransferProgress progress, Throwable throwable) {}
}
