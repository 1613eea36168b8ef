/*
 * JFace tree content for the users tree: the input list gives the top-level users, and each user's
 * roles become its leaf children.
 */
package t3.dataman.gui.users;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.utils.access.User;

/** The users (a list) with their roles as children. */
class TreeContentProvider implements ITreeContentProvider {

    @Override
    public Object[] getElements(Object input) {
        // The input has to be a List; anything else throws ClassCastException, and a null input
        // throws NullPointerException.
        return ((List<?>) input).toArray();
    }

    @Override
    public Object[] getChildren(Object parent) {
        return parent instanceof User ? ((User) parent).getRoles().toArray() : new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        // Null tells the viewer the parent is unknown.
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        // Agrees with getChildren: only a user with at least one role gets an expand arrow.
        return element instanceof User && !((User) element).getRoles().isEmpty();
    }
}
