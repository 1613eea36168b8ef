/*
 * Tab selection listener that logs a telemetry event whenever the newly selected tab's control is
 * an explain-plan view, then continues with the default adapter handling.
 */
package t3.dataman.gui.profiler;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.explain.ui.ExplainView;
import t3.utils.telemetry.UpdateStatistics;

class ExplainTabListener extends SelectionAdapter {

	final ProfilerPanel panel;

	ExplainTabListener(ProfilerPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// The event may carry no item, so the cast is guarded.
		if(null != event.item) {
			CTabItem tabItem = (CTabItem) event.item;
			if (tabItem.getControl() instanceof ExplainView) {
				UpdateStatistics.INSTANCE
						.logQueryProfilerOpenExplainPlan();
			}
		}
		super.widgetSelected(event);
	}
}
