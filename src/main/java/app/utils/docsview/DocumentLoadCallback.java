/*
 * Listener for a fetch that loads one document for the view. Each of its three callbacks moves its
 * work to the UI thread with asyncExecOnUiThread and drops the outcome once another request has
 * become current. Completion and error also drop it if the view is disposed. On completion, the
 * first result becomes the loaded document and is passed with target to onSelectionChanged. An
 * empty result is reported as an error naming documentId. Completion and error both end by
 * stopping the view's progress.
 */
package app.utils.docsview;

class DocumentLoadCallback implements t3.utils.cursor.FetchListener {

    final DocumentView viewer;
    final QueryHandle request;
    final Object documentId;
    final app.utils.document.DocumentValue target;
    final DocumentUpdateController owner;

    DocumentLoadCallback(DocumentUpdateController owner, DocumentView viewer, QueryHandle request, Object documentId, app.utils.document.DocumentValue target) {
        this.owner = owner;
        this.viewer = viewer;
        this.request = request;
        this.documentId = documentId;
        this.target = target;
    }

    @Override
    public void onComplete(t3.utils.ProfileResult cursor) {
        // The work is deferred, so the view may have been disposed by the time it runs. That is
        // why it is checked first.
        viewer.asyncExecOnUiThread(() -> {
            if (viewer.isDisposed()) {
                return;
            }
            // results of a superseded request are ignored
            if (!viewer.isCurrentRequest(request)) {
                return;
            }
            if (cursor.getResults().isEmpty()) {
                final String errorMessage = "Failed to retrieve document with id '" + documentId.toString() + "'";
                viewer.reportError(
                        "Failed to retrieve document",
                        new Exception(errorMessage)
                );
            } else {
                // The cursor is tagged with this request before its first item is handed on.
                cursor.setQueryHandle(request);
                // Only item 0 is used; any further results are ignored.
                viewer.onSelectionChanged(
                        target,
                        (app.utils.document.DocumentValue) cursor.getResults().getItems().get(0)
                );
            }
            // Runs on both branches, so progress stops whether the load failed or succeeded.
            viewer.stopProgress();
        });
    }

    @Override
    public void onCancelled(t3.utils.ProfileResult queryResult) {
        viewer.asyncExecOnUiThread(() -> {
            // A cancel only stops progress; unlike an error, it reports nothing.
            if (!viewer.isCurrentRequest(request)) {
                return;
            }
            viewer.stopProgress();
        });
    }

    @Override
    public void onError(t3.utils.ProfileResult queryResult, Throwable error) {
        viewer.asyncExecOnUiThread(() -> {
            if (viewer.isDisposed()) {
                return;
            }
            if (!viewer.isCurrentRequest(request)) {
                return;
            }

            viewer.reportError(
                    "Failed to retrieve documents",
                    error
            );
            viewer.stopProgress();
        });
    }
}
