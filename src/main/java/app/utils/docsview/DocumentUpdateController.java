/*
 * Runs the document view's server jobs on a cached pool of daemon threads and tracks each run in a
 * map from its QueryHandle to its Future. submit registers the run before handing it to the
 * executor. When the job ends, the run removes its own entry and calls the finish callback only if
 * that removal found it. cancel removes the entry first and then interrupts the thread, so a
 * cancelled run never calls back. Results go back to the UI through the caller's uiExecutor or the
 * view's asyncExecOnUiThread.
 */
package app.utils.docsview;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;

import app.utils.document.DocumentValue;
import t3.utils.connman.ConnectionInfo;
import t3.utils.cursor.SingleDocumentFetchTask;
import t3.utils.plan.QueryPlan;
import t3.utils.plan.Verbosity;
import t3.utils.query.model.FindQuery;
import t3.utils.query.model.Namespace;

/**
 * Runs the document view's server work on a worker pool: explain, reloading one document, and the
 * writes of the in-place edits. Each run has a QueryHandle; cancel(handle) interrupts it, and a
 * cancelled run reports nothing.
 */
public class DocumentUpdateController {

    /**
     * Static, so thread numbers keep rising across every instance: document-update-1,
     * document-update-2, and so on.
     */
    private static final AtomicInteger threadCount = new AtomicInteger();

    private final ExecutorService executor = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "document-update-" + threadCount.incrementAndGet());
        // Daemon threads do not keep the JVM alive at exit.
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Entries exist only while a run is queued or executing; isPending and cancel both rely on
     * that.
     */
    private final Map<QueryHandle, Future<?>> pending = new ConcurrentHashMap<>();

    /**
     * Explains the namespace's query; the callback gets the plan, or the failure, through uiExecutor.
     */
    public QueryHandle explain(Namespace namespace, Verbosity verbosity, Consumer<Runnable> uiExecutor, BiConsumer<QueryPlan, Throwable> callback) {
        // A one-element holder: ExplainJob fills it, and the finish lambda reads it after the job;
        // it stays null if the job fails.
        QueryPlan[] result = new QueryPlan[1];
        return submit(new QueryHandle(namespace), new WrappedJob(this, new ExplainJob(this, verbosity, namespace, result)),
                error -> uiExecutor.accept(() -> callback.accept(result[0], error)));
    }

    /**
     * Reads the document with the given _id again and hands it to the view as the new value of target.
     */
    public QueryHandle refreshDocument(ConnectionInfo connection, String database, String collection, Object documentId, DocumentValue target, DocumentView view) {
        // Matches the one document by _id, with a limit of 1.
        FindQuery query = FindQuery.forConnection(connection, database, collection).findFilter(new Document("_id", documentId)).withLimit(1);
        QueryHandle handle = new QueryHandle(query);
        // On success DocumentLoadCallback delivers the document; the finish lambda below handles
        // only failures.
        SingleDocumentFetchTask task = new SingleDocumentFetchTask(connection, query, new DocumentLoadCallback(this, view, handle, documentId, target));
        return submit(handle, new AbstractJob(this) {
            @Override
            public void execute() {
                task.run();
            }
        }, error -> {
            if (error != null) {
                view.asyncExecOnUiThread(() -> view.reportError("Failed to retrieve document", error));
            }
        });
    }

    /**
     * Runs one write on the collection; done gets the write's result or its failure through uiExecutor.
     */
    public <T> QueryHandle write(MongoCollection<Document> collection, Function<MongoCollection<Document>, T> operation, Consumer<Runnable> uiExecutor, BiConsumer<T, Throwable> done) {
        // Holds the operation's return value for the finish lambda; if the operation throws, done
        // gets null together with the error.
        Object[] result = new Object[1];
        return submit(new QueryHandle(null), new AbstractJob(this) {
            @Override
            public void execute() {
                // Runs on a pool thread, so the operation must not touch widgets.
                result[0] = operation.apply(collection);
            }
        }, error -> uiExecutor.accept(() -> done.accept((T) result[0], error)));
    }

    /** Runs a task, such as a fetch, on the worker pool. */
    public Future<?> run(Runnable task) {
        // Not entered in pending, so cancel and isPending cannot reach it and no finish callback
        // runs.
        return executor.submit(task);
    }

    public void cancel(QueryHandle handle) {
        // A null handle is ignored.
        Future<?> future = handle == null ? null : pending.remove(handle);
        if (future != null) {
            // Removing the entry before interrupting means the run's own remove finds nothing, so
            // it skips its callback.
            future.cancel(true);
        }
    }

    public boolean isPending(QueryHandle handle) {
        return pending.containsKey(handle);
    }

    private QueryHandle submit(QueryHandle handle, AbstractJob job, Consumer<Throwable> finished) {
        // the run is pending before it starts: a run that ends at once still finds itself there
        FutureTask<Void> run = new FutureTask<>(() -> {
            Throwable error = null;
            try {
                if (job.getDelay() > 0) {
                    // A job with a delay waits first; a cancel during the wait ends the sleep with
                    // InterruptedException.
                    Thread.sleep(job.getDelay());
                }
                job.execute();
            } catch (Throwable t) {
                Logger.debug(t, "document job failed");
                // An interrupt becomes an Exception with the message "Cancelled"; any other
                // Throwable, Errors included, is passed on as it is.
                error = t instanceof InterruptedException ? new Exception("Cancelled", t) : t;
            }
            // a cancelled run reports nothing
            if (pending.remove(handle) != null) {
                finished.accept(error);
            }
        }, null);
        // If the same handle is submitted again, the newer run replaces the older run's entry, and
        // the older run then reports nothing.
        pending.put(handle, run);
        executor.execute(run);
        return handle;
    }
}
