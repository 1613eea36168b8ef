/*
 * Serves an export from an in-memory list of documents. Each cursor iterates the list from the
 * start, the total size is the list size, and closing does nothing. The display text is "Selected
 * documents" unless the second constructor supplies one.
 */
package t3.utils.datasource;

import java.util.Iterator;
import java.util.List;

public final class ListSource implements ExportSource {

    private final List documents;
    private String description = "Selected documents";

    public ListSource(List documents) {
        this.documents = documents;
    }

    public ListSource(List documents, String description) {
        this.documents = documents;
        this.description = description;
    }

    /**
     * Creates a new source cursor.
     *
     * @return source cursor
     */
    @Override
    public DocumentCursor createCursor() {
        // A new iterator on every call gives each cursor its own pass over the whole list.
        final Iterator iterator = documents.iterator();
        return new IteratorCursor(this, iterator);
    }

    @Override
    public long getTotalSize() {
        return documents.size();
    }

    @Override
    public void close() {
        // no-op
    }

    @Override
    public String getDisplayString() {
        return description;
    }

}
