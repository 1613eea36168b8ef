/*
 * Selects the second entry, index 1, of the dialog's mode combo whenever the watched widget is
 * selected.
 */
package app.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectSecondListener extends SelectionAdapter {

	private final SettingsDialog dialog;
	
	SelectSecondListener(SettingsDialog dlg) {
		dialog = dlg;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.modeCombo.select(1);
	}

}
