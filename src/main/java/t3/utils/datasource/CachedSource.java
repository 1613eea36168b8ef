/*
 * Serves an export from documents already held in a list, followed by whatever the MongoDB cursor
 * still yields, and cursors made from it read both in that order. It reports no known total size.
 * On close it closes the cursor if one was given and wraps any failure in an ExportException.
 */
package t3.utils.datasource;

import com.mongodb.client.MongoCursor;

import java.util.List;

import org.pmw.tinylog.Logger;

import t3.utils.doctransfer.ExportException;

public class CachedSource implements ExportSource {

    final List cachedDocuments;
    final MongoCursor cursor;

    public CachedSource(List cachedDocuments, MongoCursor cursor) {
        this.cachedDocuments = cachedDocuments;
        this.cursor = cursor;
    }

    @Override
    public DocumentCursor createCursor() {
        return new CachedSourceIterator(this);
    }

    @Override
    public long getTotalSize() {
        // total size is unknown
        return -2L;
    }

    @Override
    public void close() throws ExportException {
        // A null cursor means only the cached list is read, so there is nothing to close.
        if (cursor == null) {
            return;
        }
        try {
            Logger.debug("Closing export cursor");
            cursor.close();
        } catch (Exception e) {
            throw new ExportException("Couldn't properly close export cursor", e);
        }
    }

    @Override
    public String getDisplayString() {
        return "Cached documents and cursor";
    }

}
