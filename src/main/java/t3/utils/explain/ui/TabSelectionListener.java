/*
 * Reacts to tab selection by refreshing an explain view's layout and then showing its planner
 * notice if needed, but only when the selected item is the tab holding that view.
 */
package t3.utils.explain.ui;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabSelectionListener extends SelectionAdapter {
	final ExplainView view;
	
	TabSelectionListener(ExplainView view) {
		this.view = view;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		if (!(e.item instanceof CTabItem) || ((CTabItem)e.item).getControl() != view)
			return;
		
		view.refreshLayout();
		view.showPlannerNoticeIfNeeded();
	}
}
