package t3.utils.export.output;

import java.util.function.Consumer;

import app.utils.document.Document2;

/**
 * Forwards every exporter call to the delegate and also hands each written document to the
 * consumer.
 */
public class ConsumingExporter implements DocumentExporter {

    private final DocumentExporter delegate;
    private final Consumer onWritten;

    /**
     * Create a wrapper exporter, delegating all {@link DocumentExporter}
     * method calls to {@code delegate} while passing all written documents
     * to {@code onWritten}
     *
     * @param delegate The delegate exporter
     * @param onWritten Consuming function for written documents
     */
    public ConsumingExporter(
            DocumentExporter delegate,
            Consumer onWritten) {
        this.delegate = delegate;
        this.onWritten = onWritten;
    }

    @Override
    public void open() {
        delegate.open();
    }

    @Override
    public void write(Document2 document, ProgressListener2 progressListener) {
        delegate.write(document, progressListener);
        // Runs only after the delegate's write returns, so a document is not passed on if the
        // delegate throws. With CollectionExporter as the delegate, the document has only been
        // queued at this point.
        onWritten.accept(document);
    }

    @Override
    public void close() {
        delegate.close();
    }

    @Override
    public void finish(ProgressListener2 progressListener) {
        delegate.finish(progressListener);
    }

    @Override
    public String getWarning() {
        return delegate.getWarning();
    }
}
