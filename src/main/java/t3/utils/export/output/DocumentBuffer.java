/*
 * Collects every written document in memory, in write order, and reports each one as a single
 * written item. open() empties the buffer, so a reused buffer holds only one run. The list is
 * synchronized for writes from a worker thread, and getDocuments returns a snapshot copy.
 */
package t3.utils.export.output;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.utils.document.Document2;

/**
 * An exporter that keeps the documents written to it, for previews.
 */
public class DocumentBuffer implements DocumentExporter {

    private final List<Document2> documents = Collections.synchronizedList(new ArrayList<>());

    @Override
    public void open() {
        documents.clear();
    }

    @Override
    public void write(Document2 document, ProgressListener2 progressListener) {
        documents.add(document);
        progressListener.written(1);
    }

    @Override
    public void close() {
    }

    public List<Document2> getDocuments() {
        return new ArrayList<>(documents);
    }
}
