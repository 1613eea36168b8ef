/*
 * Binds an EncryptedDatabase to a CollectionHandle and takes its timestamp from the handle; both
 * fields are package-visible and fixed at construction.
 */
package app.db.secure;

import app.capture.core.NanoTime;
import t3.capture.db.Collection;
import t3.capture.db.CollectionHandle;

/**
 * A captured collection opened in the store at a time.
 */
class DocumentCollection implements Collection {
    final EncryptedDatabase database;
    final CollectionHandle handle;

    DocumentCollection(EncryptedDatabase database, CollectionHandle handle) {
        this.database = database;
        this.handle = handle;
    }

    @Override
    public NanoTime getTimestamp() {
        return handle.timestamp();
    }
}
