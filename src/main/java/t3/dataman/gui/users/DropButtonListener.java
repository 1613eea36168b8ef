/*
 * Selection listener that forwards any click on its button to UsersTab.dropUsers, holding only the
 * tab it was built with.
 */
package t3.dataman.gui.users;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The Drop button: drops the selected users. */
class DropButtonListener extends SelectionAdapter {
    private final UsersTab tab;

    DropButtonListener(UsersTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.dropUsers();
    }
}
