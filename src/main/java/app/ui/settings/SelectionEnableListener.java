/*
 * Enables the given button only while the dialog's item table has at least one selected row,
 * rechecking the selection on every selection event it receives.
 */
package app.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.TableItem;

import app.utils.Checks;

class SelectionEnableListener extends SelectionAdapter {

	private final Button button;
	private final SettingsDialog dialog;
	
	SelectionEnableListener(SettingsDialog dlg, Button button) {
		this.dialog = dlg;
		this.button = button;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		
		TableItem[] selection = dialog.itemTable.getSelection();
		this.button.setEnabled(!Checks.isEmpty(selection));
	}

}
