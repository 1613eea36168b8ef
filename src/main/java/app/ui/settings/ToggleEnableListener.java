/*
 * Makes the dialog's rule table and the XPath and field buttons follow the given toggle. It also
 * sets the dialog's inverse toggle to the opposite selection, so after this handler runs the two
 * toggles never agree.
 */
package app.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ToggleEnableListener extends SelectionAdapter {

	private final Button toggle;
	private final Button xpathButton;
	private final Button fieldButton;

	private final SettingsDialog dialog;

	ToggleEnableListener(SettingsDialog dlg, Button toggle, Button xpathButton, Button fieldButton) {
		this.dialog = dlg;
		this.toggle = toggle;
		this.xpathButton = xpathButton;
		this.fieldButton = fieldButton;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {

		dialog.inverseToggle.setSelection(!toggle.getSelection());
		dialog.ruleViewer.getTable().setEnabled(toggle.getSelection());
		xpathButton.setEnabled(toggle.getSelection());
		fieldButton.setEnabled(toggle.getSelection());
	}
}
