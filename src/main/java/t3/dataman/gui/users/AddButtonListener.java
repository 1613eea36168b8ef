/*
 * Selection listener that forwards any click on its button to UsersTab.addUser, holding only the
 * tab it was built with.
 */
package t3.dataman.gui.users;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The Add... button: adds a user. */
class AddButtonListener extends SelectionAdapter {
    private final UsersTab tab;

    AddButtonListener(UsersTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.addUser();
    }
}
