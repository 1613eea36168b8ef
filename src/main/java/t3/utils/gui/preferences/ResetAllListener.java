/*
 * On a button click, visits every node of the dialog's settings tree, starting from its roots, and
 * refreshes the page of each node whose page answers needsControl() with false.
 */
package t3.utils.gui.preferences;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.preferences2.PreferenceNode;

/**
 * The (hidden) "Reset all to default" button: every page shows its stored settings again,
 * dropping what was changed since the dialog opened.
 */
class ResetAllListener extends SelectionAdapter {
    final PreferencesDialog dialog;

    ResetAllListener(PreferencesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // pop takes from the front and addAll appends, so the tree is walked level by level.
        Deque<PreferenceNode> queue = new ArrayDeque<>(dialog.treeModel.getRoots());
        while (!queue.isEmpty()) {
            PreferenceNode node = queue.pop();
            if (!node.getPage().needsControl()) {
                node.getPage().refresh();
            }
            queue.addAll(node.getChildren());
        }
    }
}
