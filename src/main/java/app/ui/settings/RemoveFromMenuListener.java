package app.ui.settings;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handler for ContextMenuListener's remove entry; it calls removeComparisonFields on the owner's dialog.
 */
class RemoveFromMenuListener extends SelectionAdapter {

	private final ContextMenuListener owner;

	RemoveFromMenuListener(ContextMenuListener owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.dialog.removeComparisonFields();
	}

}
