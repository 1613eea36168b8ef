/*
 * Relays fetch task outcomes to a documents viewer on its UI thread. Each outcome is scheduled
 * asynchronously and is dropped if, when it runs, the viewer's current query is a different
 * handle. This keeps results of an older fetch from overwriting newer ones.
 */
package t3.dataman.gui.profiler;

import org.pmw.tinylog.Logger;

import t3.utils.ProfileResult;
import app.utils.docsview.DocumentsViewer;
import app.utils.docsview.QueryHandle;
import t3.utils.cursor.FetchListener;

class QueryCallback implements FetchListener {

	final ProfilerStatusService service;
	final DocumentsViewer docsView;
	final QueryHandle handle;

	QueryCallback(ProfilerStatusService service, DocumentsViewer docsView, QueryHandle queryHandle) {
		this.service = service;
		this.docsView = docsView;
		handle = queryHandle;
	}

	@Override
	public void onComplete(ProfileResult result) {
		// Copied into locals that the lambda captures, since it runs later on the UI thread.
		DocumentsViewer lambdaView = docsView;
		QueryHandle lambdaHandle = handle;
		docsView.asyncExecOnUiThread(() -> {
			if (!lambdaView.isCurrentQuery(lambdaHandle)) {
				return;
			}
			// The result is tagged with its handle before it is shown, then the viewer is told the
			// query finished.
			result.setQueryHandle(lambdaHandle);
			lambdaView.showResult(result, false);
			lambdaView.onQueryFinished();
		});
	}

	@Override
	public void onCancelled(ProfileResult result) {
		DocumentsViewer lambdaView = docsView;
		QueryHandle lambdaHandle = handle;
		docsView.asyncExecOnUiThread(() -> {
			// Logged even for stale handles, because the currency check comes after it.
			Logger.debug("Query aborted");
			if (!lambdaView.isCurrentQuery(lambdaHandle)) {
				return;
			}
			lambdaView.onQueryAborted(result);
		});
	}

	@Override
	public void onError(ProfileResult result, Throwable throwable) {
		DocumentsViewer lambdaView = docsView;
		QueryHandle lambdaHandle = handle;
		docsView.asyncExecOnUiThread(() -> {
			// Only the error path checks for a disposed viewer before touching it.
			if (lambdaView.isDisposed()) {
				return;
			}

			if (!lambdaView.isCurrentQuery(lambdaHandle)) {
				return;
			}
			lambdaView.onQueryError(result, throwable);
		});
	}
}
