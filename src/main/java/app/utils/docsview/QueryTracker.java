/*
 * Static registry, guarded by the class lock, of at most one fetch per viewer. track replaces the
 * viewer's entry and stops the old fetch, cancel removes the entry and stops it, and isRunning
 * reads the future's done state.
 */
package app.utils.docsview;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Future;

/**
 * Remembers the fetch that runs for each viewer, so that a new fetch, a cancel or closing the
 * viewer stops the one before it.
 */
public final class QueryTracker {

    /**
     * Weak keys, so a viewer that is no longer referenced loses its entry without a call to
     * cancel.
     */
    private static final Map<DocumentsViewer, Running> running = new WeakHashMap<>();

    private QueryTracker() {
    }

    private record Running(CursorTask task, Future<?> future, QueryHandle handle) {
    }

    /**
     * Tracks the fetch of the handle for the viewer; a fetch still running for the viewer is stopped.
     */
    public static synchronized void track(DocumentsViewer viewer, CursorTask task, Future<?> future, QueryHandle handle) {
        Running previous = running.put(viewer, new Running(task, future, handle));
        // Tracking again with the same handle object replaces the entry but leaves the earlier
        // future running.
        if (previous != null && previous.handle != handle) {
            stop(previous);
        }
    }

    /**
     * Stops the viewer's fetch; true when one was still running.
     */
    public static synchronized boolean cancel(DocumentsViewer viewer) {
        Running current = running.remove(viewer);
        // A finished future counts as not running, but its entry is still removed.
        if (current == null || current.future.isDone()) {
            return false;
        }
        stop(current);
        return true;
    }

    public static synchronized boolean isRunning(DocumentsViewer viewer) {
        Running current = running.get(viewer);
        return current != null && !current.future.isDone();
    }

    private static void stop(Running run) {
        run.task.stop();
        // The task's own stop comes first, then an interrupting cancel of the future.
        run.future.cancel(true);
    }
}
