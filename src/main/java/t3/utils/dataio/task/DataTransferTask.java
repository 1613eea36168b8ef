/*
 * Runs one transfer from an ExportSource into a DocumentExporter and reports the outcome to a
 * TransferListener. run() opens the exporter, streams documents from the source cursor one at a
 * time, then finishes the exporter, while a separate thread computes the total size. Volatile
 * fields let other threads poll started, finished and the sizes, and request a stop through
 * cancel(). dispose is attempted whatever the outcome.
 */
package t3.utils.dataio.task;

import com.mongodb.MongoInterruptedException;

import org.apache.commons.lang3.StringUtils;

import t3.utils.datasource.DocumentCursor;
import t3.utils.datasource.ExportSource;
import t3.utils.export.output.DocumentExporter;
import app.utils.document.Document2;
import app.utils.docsview.MaskingReport;

public final class DataTransferTask implements MaskingReport {

    private final ExportSource source;

    private final DocumentExporter processor;

    private final String name;

    private TransferListener listener;

    public DataTransferTask(ExportSource source, DocumentExporter processor) {
        this(null, source, processor);
    }

    public DataTransferTask(ExportSource source, DocumentExporter processor, TransferListener listener) {
        this(null, source, processor, listener);
    }

    public DataTransferTask(String name, ExportSource source, DocumentExporter processor) {
        this.source = source;
        this.processor = processor;
        this.name = name;
        // Defaults to NO_OP, so setListener can install a real listener later.
        this.listener = TransferListener.NO_OP;
    }

    public DataTransferTask(String name, ExportSource source, DocumentExporter processor, TransferListener listener) {
        this.source = source;
        this.processor = processor;
        this.name = name;
        this.listener = listener;
    }

    private String getDescription() {
        if (StringUtils.isBlank(name)) {
            return source.getDisplayString();
        } else {
            return name;
        }
    }

    /**
     * -2 means the size is still being computed; until the size thread stores its result,
     * onProgress reports -2.
     */
    private volatile long totalSize = -2;
    private volatile long processedSize = 0;
    private volatile boolean started = false;
    private volatile boolean finished = false;
    /**
     * Cleared only by cancel(); the copy loop checks it before each document.
     */
    private volatile boolean running = true;

    @Override
    public final void run() {
        TransferProgress progress = new TransferProgress();
        boolean cancelled = false;
        this.started = true;
        this.finished = false;
        try {
            t3.utils.export.output.ProgressListener2 progressListener = new ProgressUpdater(this, progress);
            source.setMessageListener(listener::onProgressMessage);
            // Size computation runs on its own thread so the copy doesn't wait for it; its result
            // replaces totalSize whenever it arrives.
            new t3.utils.NamedThread(() -> totalSize = source.getTotalSize(), "Import/Export source size computation").start();

            listener.onProgressMessage("Preparing target...");
            processor.open();

            listener.onProgressMessage("Transferring documents...");
            DocumentCursor cursor = source.createCursor();

            while (cursor.hasNext()) {
                // Cancellation is checked between documents, so a document already being written
                // completes before the loop stops.
                boolean condition = Thread.currentThread().isInterrupted() || !(running);
                if (condition) {
                    cancelled = true;
                    break;
                }
                Document2 doc = cursor.next();
                processor.write(doc, progressListener);

                progress.addDocuments(1);
                // processedSize is the cursor's position, not the document count, so its unit is
                // whatever the cursor reports.
                processedSize = cursor.getPosition();
                listener.onProgress(processedSize, totalSize);
            }
            processor.finish(progressListener);
        } catch (com.mongodb.MongoInterruptedException ex) {
            cancelled = true;
        } catch (t3.utils.doctransfer.ExportException ex) {
            // An exporter failure caused by an interrupt, or raised after cancel(), is reported as
            // a cancel rather than an error.
            boolean isInterrupted = isInterrupted2(ex);
            if (isInterrupted || !running) {
                cancelled = true;
            } else {
                org.pmw.tinylog.Logger.error(ex);
                String msg = "[" + getDescription() + "] :\n" + ex.getMessage();
                listener.onError(progress, new Exception(msg, ex));
                // Returning from the catch still runs finally, so dispose happens, but no success
                // or cancel callback follows.
                return;
            }
        } catch (Exception ex) {
            org.pmw.tinylog.Logger.error(ex, "Unexpected error: " + ex.toString());
            String msg = "[" + getDescription() + "] :\n" + ex.getMessage();
            listener.onError(progress, new Exception(msg, ex));
            return;
        } finally {
            // A failure in dispose is reported through onError and doesn't stop the success or
            // cancel callback below from also running.
            this.finished = true;
            try {
                dispose();
            } catch (Exception e) {
                org.pmw.tinylog.Logger.warn(e);
                String msg = "[" + getDescription() + "] :\n" + e.getMessage();
                listener.onError(progress, new Exception(msg, e));
            }
        }

        if (cancelled) {
            listener.onCancel(progress);
        } else {
            // An exporter warning is attached only to a successful result.
            String warning = processor.getWarning();
            if (warning != null) {
                progress.setMessage(warning);
            }
            listener.onSuccess(progress);
        }
    }

    private void dispose() throws Exception {
        processor.close();
        source.close();
    }

    /**
     * Walks the cause chain, so a MongoInterruptedException wrapped two levels deep inside an
     * ExportException still counts as an interrupt.
     */
    public static boolean isInterrupted2(Throwable ex) {
        Throwable throwableVis = ex;
        while (throwableVis != null) {
            boolean condition = throwableVis instanceof InterruptedException
                    || throwableVis instanceof MongoInterruptedException;
            if (condition) {
                return true;
            }
            throwableVis = throwableVis.getCause();
        }
        return false;
    }

    public void setListener(TransferListener listener) {
        // Only one replacement is allowed: once a listener other than NO_OP is set, later calls
        // throw.
        if (this.listener != TransferListener.NO_OP) {
            throw new IllegalStateException("Callbacks for this importer/exporter have been set already");
        }
        
        this.listener = listener;
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void cancel() {
        // Only sets the flag; the run loop notices it before the next document.
        running = false;
        listener.onProgressMessage("Cancelling...");
    }

    @Override
    public long getTotalSize() {
        return totalSize;
    }

    @Override
    public long getProcessedSize() {
        return processedSize;
    }
}
