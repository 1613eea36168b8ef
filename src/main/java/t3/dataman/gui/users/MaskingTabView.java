/*
 * Selection listener that forwards any click on its button to UsersTab.grantRoles, holding only
 * the tab it was given.
 */
package t3.dataman.gui.users;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The Grant Roles... button: grants roles to the selected users. */
class MaskingTabView extends SelectionAdapter {
    private final UsersTab tab;

    MaskingTabView(UsersTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.grantRoles();
    }
}
