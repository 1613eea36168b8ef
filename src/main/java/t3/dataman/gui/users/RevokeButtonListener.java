/*
 * Selection listener that forwards any click on its button to UsersTab.revokeRoles, holding only
 * the tab it was built with.
 */
package t3.dataman.gui.users;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The Revoke Role button: revokes the selected roles from their users. */
class RevokeButtonListener extends SelectionAdapter {
    private final UsersTab tab;

    RevokeButtonListener(UsersTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.revokeRoles();
    }
}
