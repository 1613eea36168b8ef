/*
 * Feeds the tree viewer from an UndoableAction array: the first action is the single root row, and
 * below it are the FieldNodes of its root node, whose own row is never shown.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The masking tree: the root row is the collection's UndoableAction, below it the FieldNodes.
 */
public class FieldTreeContentProvider implements ITreeContentProvider {

    private UndoableAction root;

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // Any input other than a non-empty UndoableAction array leaves root null.
        root = newInput instanceof UndoableAction[] && ((UndoableAction[]) newInput).length > 0 ? ((UndoableAction[]) newInput)[0] : null;
    }

    @Override
    public Object[] getElements(Object input) {
        return input instanceof Object[] ? (Object[]) input : new Object[0];
    }

    @Override
    public Object[] getChildren(Object parent) {
        if (parent instanceof UndoableAction) {
            return ((UndoableAction) parent).fieldNode.getChildren().toArray();
        }
        if (parent instanceof FieldNode) {
            return ((FieldNode) parent).getChildren().toArray();
        }
        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        if (element instanceof FieldNode) {
            FieldNode parent = ((FieldNode) element).getParent();
            // A field directly under the root FieldNode maps to the root row, because that
            // FieldNode has no row of its own.
            return parent != null && parent.isRoot() ? root : parent;
        }
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        // Builds the full children array only to test its length.
        return getChildren(element).length > 0;
    }
}
