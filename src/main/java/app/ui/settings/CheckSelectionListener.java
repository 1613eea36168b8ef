/*
 * Copies the check state of one button into the dialog's options panel whenever that button is
 * selected, so the panel follows the button.
 */
package app.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class CheckSelectionListener extends SelectionAdapter {

	private final Button button;
	private final SettingsDialog dialog;
	
	CheckSelectionListener(SettingsDialog dlg, Button button) {
		dialog = dlg;
		this.button = button;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		dialog.optionsPanel.setCheckedState(button.getSelection());
	}
};
