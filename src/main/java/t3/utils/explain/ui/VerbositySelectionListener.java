/*
 * On any selection event, re-runs the view's explain on its current plan at EXECUTION_STATS
 * verbosity, whatever was selected.
 */
package t3.utils.explain.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.plan.Verbosity;

class VerbositySelectionListener extends SelectionAdapter {
	final ExplainView view;
	
	VerbositySelectionListener(ExplainView view) {
		this.view = view;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		view.explain(view.plan, Verbosity.EXECUTION_STATS);
	}
}
