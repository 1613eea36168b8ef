/*
 * Walks a CachedSource's cached list first and then its MongoDB cursor. List entries are cast to
 * Document2, while each raw BSON Document from the cursor is converted with DocumentConverter. A
 * counter records how many documents have been returned.
 */
package t3.utils.datasource;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

import org.bson.Document;

import t3.utils.conversion.DocumentConverter;
import app.utils.document.Document2;

class CachedSourceIterator implements DocumentCursor {

    private final Iterator sourceIterator;
    private final AtomicLong position;

    final CachedSource source;

    CachedSourceIterator(CachedSource source) {
        this.source = source;

        this.position = new AtomicLong(0);
        this.sourceIterator = this.source.cachedDocuments.iterator();
    }

    @Override
    public boolean hasNext() {
        // True while the list has entries or a non-null cursor still has documents; with a null
        // cursor only the list is read.
        return sourceIterator.hasNext() || (source.cursor != null && source.cursor.hasNext());
    }

    @Override
    public Document2 next() {
        Document2 next;
        // cached documents first, then the remaining ones from the cursor
        if (sourceIterator.hasNext()) {
            next = (Document2) sourceIterator.next();
        } else {
            next = DocumentConverter.fromDocument((Document) source.cursor.next());
        }
        // Counts returned documents, so after 3 cached and 2 cursor documents the position is 5.
        position.incrementAndGet();
        return next;
    }

    @Override
    public long getPosition() {
        return position.get();
    }

}
