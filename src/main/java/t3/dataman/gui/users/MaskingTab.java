/*
 * Selection listener on the tab's roleCombo: a chosen index within filterOptions sets the tab's
 * roleFilter to that entry and reloads the users.
 */
package t3.dataman.gui.users;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.access.Role;

/** The role filter combo: shows only the users holding the chosen role. */
class MaskingTab extends SelectionAdapter {
    private final UsersTab tab;

    MaskingTab(UsersTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        int index = tab.roleCombo.getSelectionIndex();
        // getSelectionIndex is -1 with nothing chosen; that and any index past filterOptions leave
        // the filter and the list unchanged.
        if (index >= 0 && index < tab.filterOptions.size()) {
            tab.roleFilter = (Role) tab.filterOptions.get(index);
            tab.loadUsers();
        }
    }
}
