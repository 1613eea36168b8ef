/*
 * Focus listener on the tab's userTree that picks the first top-level item when focus arrives with
 * nothing selected and at least one item present.
 */
package t3.dataman.gui.users;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/** When the tree gets the focus with nothing selected, its first user is selected. */
class TreeFocusListener extends FocusAdapter {
    private final UsersTab tab;

    TreeFocusListener(UsersTab tab) {
        this.tab = tab;
    }

    @Override
    public void focusGained(FocusEvent e) {
        if (tab.userTree.getSelectionCount() == 0 && tab.userTree.getItemCount() > 0) {
            tab.userTree.setSelection(tab.userTree.getItem(0));
            // setSelection fires no Selection event in SWT, so one is sent by hand to let the
            // tree's selection listeners react as to a click.
            tab.userTree.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
        }
    }
}
