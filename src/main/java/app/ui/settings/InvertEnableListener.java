/*
 * On selection, sets the toggle to the opposite of the dialog's inverse toggle, and enables the
 * rule table and the given button only while the inverse toggle is cleared.
 */
package app.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class InvertEnableListener extends SelectionAdapter {

	private final Button toggle;
	private final Button button;
	private final SettingsDialog dialog;

	InvertEnableListener(SettingsDialog dlg, Button toggle, Button button) {
		this.dialog = dlg;
		this.toggle = toggle;
		this.button = button;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		boolean enable = !dialog.inverseToggle.getSelection();
		toggle.setSelection(enable);
		dialog.ruleViewer.getTable().setEnabled(enable);
		button.setEnabled(enable);
	}
}
