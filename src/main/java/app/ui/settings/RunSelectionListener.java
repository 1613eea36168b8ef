/*
 * Forwards a widget selection to the dialog's addComparisonField, holding only the dialog
 * reference as state.
 */
package app.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectionListener extends SelectionAdapter {

	private final SettingsDialog dialog;
	
	RunSelectionListener(SettingsDialog dlg) {
		dialog = dlg;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.addComparisonField();
	}
}
