/*
 * Handles the Remove entry built by ItemMenuListener, asking the owner's dialog to remove an item
 * when chosen.
 */
package app.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveItemListener extends SelectionAdapter {

	private final ItemMenuListener owner;

	RemoveItemListener(ItemMenuListener owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.dialog.removeItem();
	}

}
