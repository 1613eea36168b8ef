/*
 * Label provider for the users tree, covering the two kinds of element it holds, users and roles,
 * by text and by icon.
 */
package t3.dataman.gui.users;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import t3.utils.access.Role;
import t3.utils.access.User;

/** A user by its name (and description), a role as "role @ database". */
class TreeLabelProvider extends LabelProvider {

    @Override
    public String getText(Object element) {
        if (element instanceof User) {
            User user = (User) element;
            // A null or empty description gives only the name; otherwise e.g. "app (reporting)".
            return user.getDescription() == null || user.getDescription().isEmpty() ? user.getName()
                    : user.getName() + " (" + user.getDescription() + ")";
        }
        // Anything that is not a User is taken as a Role; any other type would throw
        // ClassCastException.
        Role role = (Role) element;
        return role.getName() + " @ " + role.getDatabase();
    }

    @Override
    public Image getImage(Object element) {
        // Users share one static icon; each role supplies its own.
        return element instanceof User ? User.getIcon() : ((Role) element).getIcon();
    }
}
