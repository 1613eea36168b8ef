/*
 * Callback interface through which loading code drives the documents view, combining UI access and
 * progress display. Document lifecycle events, query progress and completion, selection changes
 * and copy requests arrive here. The defaults make query completion stop progress, query failure
 * show a dialog and then finish, and clearing and progress events do nothing.
 */
package app.utils.docsview;

public interface DocumentView extends UiComponent, ProgressDisplay {

    boolean isDisposed();

    void onDocumentStarted(app.utils.document.DocumentNode node);

    default void onDocumentCleared(app.utils.document.DocumentNode node) {
    }

    void onDocumentChanged(app.utils.document.DocumentNode node, ChangeKind changeKind);

    void onDocumentDone(app.utils.document.DocumentNode node);

    void onDocumentError(app.utils.document.DocumentNode node, Object errorState, Throwable t);

    void onDocumentFailed(app.utils.document.DocumentNode node, String errorMessage, Throwable t);

    default void onQueryFinished(t3.utils.ProfileResult cursor) {
        stopProgress();
    }

    void onCopyKind(app.utils.document.DocumentValue docValueToCopy);

    void refresh();

    void onSelectionChanged(app.utils.document.DocumentValue node, app.utils.document.DocumentValue document);

    default void onQueryProgress(t3.utils.ProfileResult loader, boolean more) {
    }

    /**
     * The failure path reuses onQueryFinished after the dialog. With the default above, a failed
     * query therefore also stops the progress display.
     */
    default void onQueryFailed(t3.utils.ProfileResult loader, Throwable e) {
        showErrorDialog("Query Failed", "Failed to retrieve documents", e);
        onQueryFinished(loader);
    }
}
