/*
 * Button listener that refreshes the view's profiler data only after the query profiler access
 * check passes on the view's shell; otherwise the click is ignored.
 */
package t3.dataman.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.AccessChecker;
import t3.utils.Feature;

class ProfilerRefreshListener extends SelectionAdapter {

	final QueryProfilerView view;

	ProfilerRefreshListener(QueryProfilerView queryProfilerView) {
		view = queryProfilerView;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		if (!AccessChecker.isAllowed(view.mainComposite.getShell(), Feature.QUERY_PROFILER)) {
			return;
		}

		view.refresh();
	}
}
