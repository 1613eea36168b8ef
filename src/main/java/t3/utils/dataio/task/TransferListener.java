/*
 * Callbacks a transfer uses to report progress and how it ended; implementers must handle success,
 * cancel and throwable errors, while the others have defaults.
 */
package t3.utils.dataio.task;

public interface TransferListener {
    void onSuccess(TransferProgress progress);

    void onCancel(TransferProgress progress);

    default void onError(TransferProgress progress, String message) {
        onError(progress, new Exception(message));
    }

    void onError(TransferProgress progress, Throwable throwable);

    default void onProgressMessage(String s) {
    }

    default void onProgress(long processed, long totalSize) {
    }

    TransferListener NO_OP = new NoOpTransferListener();
}
