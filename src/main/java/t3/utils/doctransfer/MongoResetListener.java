/*
 * Wraps another transfer listener, drops the target MongoDB collection when a transfer ends badly,
 * then passes the event on. Cancel and both error callbacks always drop it, success drops it only
 * when fresh is false, and progress events pass straight through.
 */
package t3.utils.doctransfer;

import com.mongodb.client.MongoDatabase;

import org.pmw.tinylog.Logger;

import t3.utils.dataio.task.TransferListener;
import t3.utils.dataio.task.TransferProgress;

class MongoResetListener implements TransferListener {

    final boolean fresh;
    final TransferListener delegate;
    final MongoDatabase database;
    final String collectionName;

    MongoResetListener(boolean fresh, TransferListener delegate, MongoDatabase database, String collectionName) {
        this.fresh = fresh;
        this.delegate = delegate;
        this.database = database;
        this.collectionName = collectionName;
    }

    @Override
    public void onSuccess(TransferProgress progress) {
        // Success keeps the collection only for a fresh transfer; otherwise it is dropped before
        // the delegate hears of the success.
        if (!fresh) {
            dropCollection();
        }
        delegate.onSuccess(progress);
    }

    @Override
    public void onCancel(TransferProgress progress) {
        dropCollection();
        delegate.onCancel(progress);
    }

    @Override
    public void onError(TransferProgress progress, Throwable error) {
        dropCollection();
        delegate.onError(progress, error);
    }

    @Override
    public void onError(TransferProgress progress, String message) {
        dropCollection();
        delegate.onError(progress, message);
    }

    @Override
    public void onProgressMessage(String message) {
        delegate.onProgressMessage(message);
    }

    @Override
    public void onProgress(long processed, long total) {
        delegate.onProgress(processed, total);
    }

    /**
     * Drop failures are logged and swallowed, so the delegate is still notified afterward.
     */
    private void dropCollection() {
        try {
            database.getCollection(collectionName).drop();
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
