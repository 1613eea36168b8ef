/*
 * Rebuilds the users tree's context menu each time it is shown: it disposes the old items, asks
 * the tab's computeActions for a map of flags, and adds one push item per action, enabled by its
 * flag and running the matching tab method when chosen.
 */
package t3.dataman.gui.users;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/** Fills the users tree's context menu with the actions the selection allows. */
class UserMenuListener extends MenuAdapter {
    private final UsersTab tab;
    private final Menu menu;

    UserMenuListener(UsersTab tab, Menu menu) {
        this.tab = tab;
        this.menu = menu;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // Without disposing, every showing would append another full set of items.
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        Map actions = tab.computeActions();
        add("Add...", true, tab::addUser);
        // Unboxing the null of a missing key throws NullPointerException, so computeActions has to
        // supply every key read here.
        add("Edit...", (Boolean) actions.get("allow_edit"), tab::editUser);
        add("Drop", (Boolean) actions.get("allow_drop"), tab::dropUsers);
        add("Grant Roles...", (Boolean) actions.get("allow_grant"), tab::grantRoles);
        add("Revoke Role", (Boolean) actions.get("allow_revoke"), tab::revokeRoles);
        new MenuItem(menu, SWT.SEPARATOR);
        add("Copy", (Boolean) actions.get("copy_user"), tab::copyUser);
        // Paste depends on the static selectedUsers, shared by every UsersTab, not on the map.
        add("Paste", !UsersTab.selectedUsers.isEmpty(), tab::pasteUsers);
        add("Refresh", true, tab::refresh);
    }

    private void add(String text, boolean enabled, Runnable action) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.setEnabled(enabled);
        // The listener holds the method reference, already bound to this tab.
        item.addListener(SWT.Selection, event -> action.run());
    }
}
