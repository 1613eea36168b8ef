/*
 * Rebuilds the field table's two-entry popup menu each time it opens. Add is always enabled, and
 * Remove follows the current row selection. Both entries hand their clicks to small listeners,
 * which reach the dialog through this object's public dialog field.
 */
package app.ui.settings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;

import app.utils.gui.ExtendedMenuItem;
import t3.utils.shortcuts.ShortcutAction;
import t3.utils.shortcuts.ShortcutBinder;

class AddRemoveMenuListener extends MenuAdapter {

	private final Menu menu;
	public final SettingsDialog dialog;
	
	AddRemoveMenuListener(SettingsDialog dialog, Menu menu) {
		this.dialog = dialog;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {

		// Old entries are disposed first, so repeated openings do not stack duplicate Add and
		// Remove items.
		MenuItem[] items = menu.getItems();
		for (MenuItem item : items) {
			item.dispose();
		}

		// Add menu add item
		TableItem[] selection = dialog.fieldTable.getSelection();
		ExtendedMenuItem addItem = new ExtendedMenuItem(menu, SWT.NONE);
		addItem.setText("&Add");
		addItem.setEnabled(true);
		addItem.addSelectionListener(new AddMenuListener(this));

		// Add menu remove item
		ExtendedMenuItem removeItem = new ExtendedMenuItem(menu, SWT.NONE);
		removeItem.setText("R&emove");
		ShortcutBinder.bind(removeItem, ShortcutAction.GENERAL_REMOVE_ITEM);
		// Remove is enabled only while at least one field row is selected.
		removeItem.setEnabled(selection != null && selection.length > 0);
		removeItem.addSelectionListener(new RemoveMenuListener(this));
	}
}
