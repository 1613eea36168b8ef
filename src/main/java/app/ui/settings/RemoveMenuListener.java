/*
 * Handles the Remove entry built by AddRemoveMenuListener; choosing it asks the owner's dialog to
 * remove ignored fields.
 */
package app.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveMenuListener extends SelectionAdapter {

	private final AddRemoveMenuListener owner;

	RemoveMenuListener(AddRemoveMenuListener owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.dialog.removeIgnoredFields();
	}
}
