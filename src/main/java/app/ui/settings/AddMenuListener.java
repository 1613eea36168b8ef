/*
 * Holds its owner and, on selection, calls addIgnoredField on the owner's dialog field, which
 * appends an empty rule and opens its editor.
 */
package app.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handler for AddRemoveMenuListener's add entry; it asks the owner's dialog for a new row.
 */
class AddMenuListener extends SelectionAdapter {
	private final AddRemoveMenuListener owner;

	AddMenuListener(AddRemoveMenuListener owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.dialog.addIgnoredField();
	}
}
