/*
 * Callers pass the same handle to startProgress and later to isCurrentRequest; handles compare by
 * identity.
 */
package app.utils.docsview;

/**
 * Shows that a request runs. Only the latest request started is current; outcomes of the others
 * are dropped.
 */
public interface ProgressDisplay {

    void startProgress(QueryHandle request);

    void stopProgress();

    boolean isCurrentRequest(QueryHandle request);
}
