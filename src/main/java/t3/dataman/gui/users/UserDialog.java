/*
 * Edits a copy of a User and writes it through the UserRoleManager before closing. The caller
 * calls init with the connection and database, then setUser when editing, and after OK reads the
 * saved result from getUser. createDialogArea fills the fields from the user and a roles table
 * from the server's roles plus the user's own; okPressed checks the input, writes, and only on
 * success replaces user and closes.
 */
package t3.dataman.gui.users;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

import t3.utils.access.Role;
import t3.utils.access.User;
import t3.utils.connman.ConnectionInfo;
import t3.utils.roles.UserRoleManager;

/**
 * Adds a user to the database, or edits one: name, password, description and roles. OK writes
 * to the server (createUser, or updateUser; a new name creates the user under it and drops the
 * old one) and closes only when the server took it.
 */
public class UserDialog extends Dialog {
    private final boolean isNew;
    private final UserRoleManager manager;
    private ConnectionInfo connection;
    private String database;
    private User user;
    private Text name;
    private Text password;
    private Text description;
    private Table roles;

    public UserDialog(Shell parent, boolean isNew, UserRoleManager manager) {
        super(parent);
        this.isNew = isNew;
        this.manager = manager;
    }

    /**
     * Also starts a blank user of this database, so setUser has to follow init, or the user it set
     * is replaced.
     */
    public void init(ConnectionInfo connection, String database) {
        this.connection = connection;
        this.database = database;
        this.user = new User("", database);
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // A new user's title names the database, an edited one's names the user.
        shell.setText(isNew ? "Add user to " + database : "Edit user " + user.getName());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        name = field(area, "Name:", SWT.BORDER, user.getName());
        // The password field always starts empty; nothing reads it from the user.
        password = field(area, isNew ? "Password:" : "New password:", SWT.BORDER | SWT.PASSWORD, "");
        description = field(area, "Description:", SWT.BORDER, user.getDescription());
        Label label = new Label(area, SWT.NONE);
        label.setText("Roles:");
        label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
        roles = RoleSelectDialog.rolesTable(area);
        try {
            // Server roles come first, ticked when the user already holds them.
            for (Role role : manager.getRoles(connection, database, true, false)) {
                RoleSelectDialog.addRole(roles, role, user.containsRole(role));
            }
        } catch (RuntimeException e) {
            MessageDialog.openError(getShell(), "Users", "Could not read roles from database:\n" + e.getMessage());
        }
        // Roles the user holds that the server did not list, e.g. after a read failure, are added
        // ticked; ones already in the table are just ticked through addRole's matching.
        for (Role role : user.getRoles()) {
            RoleSelectDialog.addRole(roles, role, true);
        }
        return area;
    }

    private static Text field(Composite parent, String label, int style, String value) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, style);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        text.setText(value == null ? "" : value);
        return text;
    }

    @Override
    protected void okPressed() {
        String oldName = user.getName();
        String newName = name.getText().trim();
        // A rename is a trimmed name that differs, e.g. app to app2; extra spaces round the same
        // name are not one.
        boolean renamed = !isNew && !newName.equals(oldName);
        // && binds tighter than ||: the name is always required, a password only when creating or
        // renaming, since both paths call createUser.
        if (newName.isEmpty() || (isNew || renamed) && password.getText().isEmpty()) {
            MessageDialog.openError(getShell(), "Users", "A new user needs a name and a password.");
            // Returning without super.okPressed keeps the dialog open with the input intact.
            return;
        }
        // Changes go into a copy, so the held user stays as it was if the server refuses them.
        User edited = user.copy();
        edited.setName(newName);
        // The database is set to the dialog's, whatever the copied user held.
        edited.setDatabase(database);
        edited.setDescription(description.getText());
        edited.setRoles(RoleSelectDialog.checkedRoles(roles));
        try {
            if (isNew || renamed) {
                // A rename creates the new user first and drops the old name only after that
                // succeeds, so a failed create leaves the old user in place; a failed drop leaves
                // both, with the dialog still open.
                manager.createUser(connection, database, edited, password.getText());
                if (renamed) {
                    manager.dropUser(connection.getDatabase(database), oldName);
                }
            } else {
                // The password text goes along as typed, empty when left blank.
                manager.updateUser(connection, database, edited, password.getText());
            }
        } catch (RuntimeException e) {
            MessageDialog.openError(getShell(), "Users", "The user could not be saved:\n" + e.getMessage());
            return;
        }
        // Only after the write succeeds does getUser return the edited copy.
        user = edited;
        super.okPressed();
    }
}
