/*
 * On each selection event, reads the field table's selection and enables the given button when one
 * or more rows are selected.
 */
package app.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.TableItem;

import app.utils.Checks;

class SelectionStateListener extends SelectionAdapter {
	
	private final Button button;
	private final SettingsDialog dialog;
	
	SelectionStateListener(SettingsDialog dlg, Button button) {
		this.dialog = dlg;
		this.button = button;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		
		TableItem[] items = dialog.fieldTable.getSelection();
		// The one-row and many-row branches both enable the button; only an empty selection
		// disables it.
		if (Checks.isEmpty(items)) {
			// Nothing selected
			button.setEnabled(false);
		} else if (items.length == 1) {
			// One item selected
			button.setEnabled(true);
		} else {
			// Multiple items selected
			button.setEnabled(true);
		}
	}

}
