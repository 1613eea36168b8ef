/*
 * Selection listener that forwards any click on its button to UsersTab.refresh, holding only the
 * tab it was built with.
 */
package t3.dataman.gui.users;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** The Refresh button: reads the users again. */
class RefreshButtonListener extends SelectionAdapter {
    private final UsersTab tab;

    RefreshButtonListener(UsersTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        tab.refresh();
    }
}
