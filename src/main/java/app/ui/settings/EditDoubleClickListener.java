/*
 * Adds an ignored field when the field table is double-clicked with no rows selected;
 * double-clicks while rows are selected do nothing.
 */
package app.ui.settings;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

import app.utils.Checks;

class EditDoubleClickListener extends MouseAdapter {
	
	private final SettingsDialog dialog;
	
	EditDoubleClickListener(SettingsDialog dlg) {
		dialog = dlg;
	}
	
	@Override
	public void mouseDoubleClick(MouseEvent evt) {
		// Double-click on empty space triggers the action
		if (Checks.isEmpty(dialog.fieldTable.getSelection())) {
			dialog.addIgnoredField();
		}
	}
}
