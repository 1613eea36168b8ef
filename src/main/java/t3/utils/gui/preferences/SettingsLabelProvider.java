/*
 * Labels each tree element with its node's name; elements must be PreferenceNode instances or the
 * cast fails.
 */
package t3.utils.gui.preferences;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.utils.gui.preferences2.PreferenceNode;

/**
 * The name of a settings tree node.
 */
class SettingsLabelProvider extends ColumnLabelProvider {
    @Override
    public String getText(Object element) {
        return ((PreferenceNode) element).getName();
    }
}
