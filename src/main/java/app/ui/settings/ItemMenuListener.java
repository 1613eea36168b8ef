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
	public void menuShown(MenuEvent arg0) {

		// The menu is rebuilt each time it opens, so the entries match the current rule table
		// selection. Old items are disposed first so they do not pile up.
		MenuItem[] items = menu.getItems();
		for (MenuItem item : items) {
			item.dispose();
		}

		// Add menu add item
		TableItem[] selection = dialog.ruleTable.getSelection();
		ExtendedMenuItem emi1 = new ExtendedMenuItem(menu, SWT.NONE);
		emi1.setText("&Add");
		emi1.setEnabled(true);
		emi1.addSelectionListener(new AddFromMenuListener(this));

		// Add menu remove item
		ExtendedMenuItem emi2 = new ExtendedMenuItem(menu, SWT.NONE);
		emi2.setText("R&emove");
		ShortcutBinder.bind(emi2, ShortcutAction.GENERAL_REMOVE_ITEM);
		// Remove is enabled only while at least one rule row is selected.
		emi2.setEnabled(selection != null && selection.length > 0);
		emi2.addSelectionListener(new RemoveItemListener(this));
	}
}
