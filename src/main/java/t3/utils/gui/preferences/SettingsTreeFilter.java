/*
 * Decides for each tree element whether it stays visible, reading the dialog's matchedItems and
 * matchedPages on every call, so the viewer must be refreshed after the search fills them.
 */
package t3.utils.gui.preferences;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import t3.utils.gui.preferences2.PreferenceNode;

/**
 * Lets through a node that matched (by name, or by its page's content), the nodes above it, and
 * the nodes below a node that matched by name. Detached nodes match nothing and stay hidden.
 */
class SettingsTreeFilter extends ViewerFilter {
    final PreferencesDialog dialog;

    SettingsTreeFilter(PreferencesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        PreferenceNode node = (PreferenceNode) element;
        // Any ancestor matched by name shows the whole subtree below it.
        for (PreferenceNode up = node.getParent(); up != null; up = up.getParent()) {
            if (dialog.matchedItems.contains(up)) {
                return true;
            }
        }
        return matchesOrHasMatch(node);
    }

    private boolean matchesOrHasMatch(PreferenceNode node) {
        // A content match on the page counts for this node only; it does not reveal the node's
        // children.
        if (dialog.matchedItems.contains(node) || dialog.matchedPages.contains(node.getPage())) {
            return true;
        }
        for (Object child : node.getChildren()) {
            if (matchesOrHasMatch((PreferenceNode) child)) {
                return true;
            }
        }
        return false;
    }
}
