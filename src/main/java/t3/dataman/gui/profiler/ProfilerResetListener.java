/*
 * Selection listener that, once the query profiler access check passes, disables the panel's
 * controls and results and then asks the panel to update profiling. It reaches the panel through
 * the container it was given.
 */
package t3.dataman.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.AccessChecker;
import t3.utils.Feature;

class ProfilerResetListener extends SelectionAdapter {

	final ProfilerContainer container;

	ProfilerResetListener(ProfilerContainer panel) {
		container = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		if (!AccessChecker.isAllowed(container.panel.getShell(), Feature.QUERY_PROFILER)) {
			return;
		}

		container.panel.setControlsEnabled(false);
		container.panel.setResultsEnabled(false);
		container.panel.updateProfiling();
	}

}
