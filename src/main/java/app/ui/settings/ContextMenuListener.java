/*
 * Rebuilds the item table's popup menu each time it opens, with an always-enabled Add entry and a
 * Remove entry tied to the current row selection. Clicks go to AddToMenuListener and
 * RemoveFromMenuListener, which reach the dialog through the public dialog field here.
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

class ContextMenuListener extends MenuAdapter {

	private final Menu menu;
	public final SettingsDialog dialog;
	
	ContextMenuListener(SettingsDialog dialog, Menu menu) {
		this.dialog = dialog;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {

		// Disposing the previous entries first keeps the menu at exactly two items however often
		// it is shown.
		MenuItem[] items = menu.getItems();
		for (MenuItem item : items) {
			item.dispose();
		}

		// Add menu add item
		TableItem[] selection = dialog.itemTable.getSelection();
		ExtendedMenuItem addItem = new ExtendedMenuItem(menu, SWT.NONE);
		addItem.setText("&Add");
		addItem.setEnabled(true);
		addItem.addSelectionListener(new AddToMenuListener(this));

		// Add menu remove item
		ExtendedMenuItem removeItem = new ExtendedMenuItem(menu, SWT.NONE);
		removeItem.setText("R&emove");
		ShortcutBinder.bind(removeItem, ShortcutAction.GENERAL_REMOVE_ITEM);
		// Remove is enabled only while at least one item row is selected.
		removeItem.setEnabled(selection != null && selection.length > 0);
		removeItem.addSelectionListener(new RemoveFromMenuListener(this));
	}
}
