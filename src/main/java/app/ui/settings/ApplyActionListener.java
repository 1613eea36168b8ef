/*
 * Forwards a widget selection to the dialog's removeItem, holding no state beyond the dialog
 * reference passed at construction.
 */
package app.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyActionListener extends SelectionAdapter {
	
	private final SettingsDialog dialog;
	
	ApplyActionListener(SettingsDialog dlg) {
		dialog = dlg;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.removeItem();
	}
}
