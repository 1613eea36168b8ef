/*
 * Forwards a widget selection to the dialog's removeIgnoredFields, keeping only the dialog
 * reference as state.
 */
package app.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionListener extends SelectionAdapter {
	
	private final SettingsDialog dialog;
	
	ReloadSelectionListener(SettingsDialog dlg) {
		dialog = dlg;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.removeIgnoredFields();
	}
}
