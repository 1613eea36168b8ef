/*
 * Mouse listener that calls UsersTab.editUser on any double-click on its control, whatever lies
 * under the pointer.
 */
package t3.dataman.gui.users;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/** A double-click on a user edits it. */
class TreeMouseListener extends MouseAdapter {
    private final UsersTab tab;

    TreeMouseListener(UsersTab tab) {
        this.tab = tab;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        tab.editUser();
    }
}
