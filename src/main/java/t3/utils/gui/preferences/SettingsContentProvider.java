/*
 * Adapts preference nodes to a JFace tree viewer: the viewer's input is the root array, and
 * children, parent and expandability are read straight from each node.
 */
package t3.utils.gui.preferences;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.utils.gui.preferences2.PreferenceNode;

/**
 * The settings tree: the input is the array of root nodes.
 */
class SettingsContentProvider implements ITreeContentProvider {
    @Override
    public Object[] getElements(Object input) {
        // Any input other than an Object[] fails here with a ClassCastException.
        return (Object[]) input;
    }

    @Override
    public Object[] getChildren(Object element) {
        return ((PreferenceNode) element).getChildren().toArray();
    }

    @Override
    public Object getParent(Object element) {
        return ((PreferenceNode) element).getParent();
    }

    @Override
    public boolean hasChildren(Object element) {
        return ((PreferenceNode) element).hasChildren();
    }
}
