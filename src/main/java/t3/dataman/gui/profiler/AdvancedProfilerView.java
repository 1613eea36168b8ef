/*
 * Routes events from the query profiler view to the owning profiler panel. A selected row's
 * document is shown in the panel's details, and the row is always accepted. A finished or failed
 * query re-enables the panel's controls after the base handling. An error disables both controls
 * and results, but only when the profiler access check passes.
 */
package t3.dataman.gui.profiler;

import org.eclipse.swt.widgets.Composite;

import t3.utils.AccessChecker;
import t3.utils.Feature;
import t3.utils.ProfileResult;
import t3.utils.connman.ConnectionInfo;
import app.utils.document.Document2;

class AdvancedProfilerView extends QueryProfilerView {

	final ProfilerPanel panel;

	AdvancedProfilerView(ProfilerPanel panel, Composite composite, ConnectionInfo connection, QueryTaskContext queryTaskContext) {
		super(composite, connection, queryTaskContext);
		this.panel = panel;
	}

	@Override
	public boolean acceptRow(Document2 doc) {
		panel.showDetails(doc);
		return true;
	}

	@Override
	public void onQueryFinished() {
		super.onQueryFinished();
		panel.setControlsEnabled(true);
	}

	@Override
	public void onQueryFailed(String s, Throwable throwable) {
		super.onQueryFailed(s, throwable);
		panel.setControlsEnabled(true);
	}

	@Override
	public void onQueryError(ProfileResult result, Throwable throwable) {
		// Without profiler access the error is ignored and the panel is left as it is.
		if (!AccessChecker.isAllowed(panel.getShell(), Feature.QUERY_PROFILER)) {
			return;
		}
		panel.setControlsEnabled(false);
		panel.setResultsEnabled(false);
	}
}
