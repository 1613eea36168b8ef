/*
 * Selection listener that forwards any click on its button to UsersTab.editUser, holding only the
 * tab it was built with.
 */
package t3.dataman.gui.users;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The Edit... button: edits the selected user. */
class EditButtonListener extends SelectionAdapter {
    private final UsersTab tab;

    EditButtonListener(UsersTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.editUser();
    }
}
