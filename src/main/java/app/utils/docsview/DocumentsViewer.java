/*
 * Callers open a run with startQuery, deliver pages through showResult, and end it with
 * onQueryFinished, onQueryAborted or onQueryError, posting each step through asyncExecOnUiThread.
 */
package app.utils.docsview;

import t3.utils.ProfileResult;

/**
 * A view that shows the pages of a query's results. Fetch callbacks reach it from worker threads
 * through asyncExecOnUiThread and drop outcomes whose handle is no longer the current query.
 */
public interface DocumentsViewer {

    boolean isDisposed();

    void asyncExecOnUiThread(Runnable runnable);

    /**
     * A new run begins; from now on only its handle is current.
     */
    void startQuery(QueryHandle handle);

    /**
     * QueryHandle keeps Object's equals, so a new handle for the same namespace is never current
     * in place of the old one.
     */
    boolean isCurrentQuery(QueryHandle handle);

    /**
     * Shows a page of results; append adds it to the page already shown.
     */
    void showResult(ProfileResult result, boolean append);

    void onQueryFinished();

    void onQueryAborted(ProfileResult result);

    void onQueryError(ProfileResult result, Throwable error);
}
