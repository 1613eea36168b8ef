/*
 * Handles the Add entry built by ContextMenuListener; choosing it asks the owner's dialog to add a
 * comparison field.
 */
package app.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddToMenuListener extends SelectionAdapter {

	private final ContextMenuListener owner;

	AddToMenuListener(ContextMenuListener owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.dialog.addComparisonField();
	}

}
