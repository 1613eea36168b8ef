/*
 * Reacts to a namespace selection by disabling the namespace combo, showing a loading state when
 * an item is selected, and loading the profile for the view's current namespace and profile
 * namespace.
 */
package t3.dataman.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.AccessChecker;
import t3.utils.Feature;
import t3.utils.OsUtils;

class ProfilerSelectionListener extends SelectionAdapter {

	/**
	 * True only on Windows, so the first selection event there is swallowed; later events are
	 * handled normally.
	 */
	boolean skipNextSelection = OsUtils.isWindows();
	final QueryProfilerView view;

	ProfilerSelectionListener(QueryProfilerView queryProfilerView) {
		view = queryProfilerView;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		if (!AccessChecker.isAllowed(view.mainComposite.getShell(), Feature.QUERY_PROFILER)) {
			return;
		}
		// Selections that arrive while the view is busy are dropped entirely.
		if (view.busy) {
			return;
		}
		if (skipNextSelection) {
			skipNextSelection = false;
			return;
		}
		view.namespaceCombo.setEnabled(false);
		// Lays out the combo's parent and all its descendants again, discarding cached sizes.
		view.namespaceCombo.getParent().layout(true, true);
		if (view.namespaceCombo.getSelectionIndex() >= 0) {
			view.setLoading(true);
		}
		t3.utils.query.model.Namespace namespace = view.namespace;
		t3.utils.query.model.Namespace namespace1 = view.profileNamespace;
		view.loadProfile(namespace, namespace1);
	}
}
