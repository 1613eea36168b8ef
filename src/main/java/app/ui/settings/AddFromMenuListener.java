/*
 * Handles the Add entry built by ItemMenuListener, asking the owner's dialog to add an item when
 * chosen.
 */
package app.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddFromMenuListener extends SelectionAdapter {

	private final ItemMenuListener owner;

	AddFromMenuListener(ItemMenuListener owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.dialog.addItem();
	}

}
