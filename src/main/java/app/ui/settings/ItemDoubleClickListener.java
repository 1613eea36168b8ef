/*
 * Adds a comparison field when the item table is double-clicked with no rows selected; a
 * double-click over selected rows is ignored.
 */
package app.ui.settings;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

import app.utils.Checks;

class ItemDoubleClickListener extends MouseAdapter {

	private final SettingsDialog dialog;
	
	ItemDoubleClickListener(SettingsDialog dlg) {
		dialog = dlg;
	}
	
	@Override
	public void mouseDoubleClick(MouseEvent evt) {
		// Double-click on empty space triggers the action
		if (Checks.isEmpty(dialog.itemTable.getSelection())) {
			dialog.addComparisonField();
		}
	}
}
