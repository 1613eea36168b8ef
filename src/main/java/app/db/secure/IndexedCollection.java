/*
 * Binds an EncryptedDatabase to an IndexHandle and answers the LicenseAction timestamp from the
 * handle; both fields are package-visible and fixed at construction.
 */
package app.db.secure;

import app.capture.core.NanoTime;
import t3.capture.db.IndexHandle;
import t3.capture.db.LicenseAction;

/**
 * A captured collection's index opened in the store at a time.
 */
class IndexedCollection implements LicenseAction {
    final EncryptedDatabase database;
    final IndexHandle handle;

    IndexedCollection(EncryptedDatabase database, IndexHandle handle) {
        this.database = database;
        this.handle = handle;
    }

    @Override
    public NanoTime getTimestamp() {
        return handle.timestamp();
    }
}
