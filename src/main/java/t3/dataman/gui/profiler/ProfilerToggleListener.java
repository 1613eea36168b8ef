/*
 * Handles the profiler toggle only when the off button ends up selected and the profiler access
 * check passes. It then clears the on button, disables controls and results, records profiling as
 * disabled and asks the panel to update profiling. Any other selection does nothing here.
 */
package t3.dataman.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.AccessChecker;
import t3.utils.Feature;

class ProfilerToggleListener extends SelectionAdapter {

	final ProfilerPanel panel;

	ProfilerToggleListener(ProfilerPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		if (panel.offButton.getSelection()) {
			if (!AccessChecker.isAllowed(panel.getShell(), Feature.QUERY_PROFILER)) {
				return;
			}

			panel.onButton.setSelection(false);
			panel.setControlsEnabled(false);
			panel.profilingEnabled = false;
			panel.setResultsEnabled(false);
			panel.updateProfiling();
		}
	}

}
