/*
 * Rebuilds the rule table's popup menu each time it opens, giving an Add entry that is always
 * enabled and a Remove entry that depends on the selection. AddFromMenuListener and
 * RemoveItemListener reach the dialog through the package-visible dialog field.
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

class ItemMenuListener extends MenuAdapter {
	private final Menu menu;
	final SettingsDialog dialog;

	ItemMenuListener(SettingsDialog dlg, Menu menu) {
		this.dialog = dlg;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {

		// Existing entries are disposed first, so each opening shows exactly one Add and one
		// Remove.
		MenuItem[] items = menu.getItems();
		for (MenuItem item : items) {
			item.dispose();
		}

		// Add menu add item
		TableItem[] selection = dialog.ruleTable.getSelection();
		ExtendedMenuItem addItem = new ExtendedMenuItem(menu, SWT.NONE);
		addItem.setText("&Add");
		addItem.setEnabled(true);
		addItem.addSelectionListener(new AddFromMenuListener(this));

		// Add menu remove item
		ExtendedMenuItem removeItem = new ExtendedMenuItem(menu, SWT.NONE);
		removeItem.setText("R&emove");
		ShortcutBinder.bind(removeItem, ShortcutAction.GENERAL_REMOVE_ITEM);
		// Remove is enabled only while at least one rule row is selected.
		removeItem.setEnabled(selection != null && selection.length > 0);
		removeItem.addSelectionListener(new RemoveItemListener(this));
	}
}
