/*
 * Forwards a widget selection to the dialog's addItem; the dialog reference is the only state it
 * keeps.
 */
package app.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyListener extends SelectionAdapter {

	private final SettingsDialog dialog;

	ApplyListener(SettingsDialog dlg) {
		this.dialog = dlg;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.addItem();
	}
}
