/*
 * A dialog whose check-box table lists the database's roles; OK copies the ticked ones into the
 * list getSelectedRoles returns. The static helpers rolesTable, addRole and checkedRoles are also
 * used by UserDialog to build and read its own roles table. setActionName has to be called before
 * open, since the title and the prompt both read it, and the name Drop changes which roles are
 * fetched and shown.
 */
package t3.dataman.gui.users;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import t3.utils.access.Role;
import t3.utils.access.RoleKind;
import t3.utils.connman.ConnectionInfo;
import t3.utils.roles.UserRoleManager;

/**
 * Lets the user tick roles of the database for an action (Grant, Drop, ...). Built-in roles are
 * offered for every action but Drop.
 */
public class RoleSelectDialog extends Dialog {
    private final UserRoleManager manager;
    private final ConnectionInfo connection;
    private final String database;
    /**
     * Used in the title and prompt when setActionName is not called, giving e.g. "Select roles".
     */
    private String actionName = "Select";
    private Table table;
    /**
     * Filled only in okPressed, so it stays empty after Cancel; getSelectedRoles hands out this
     * same list object.
     */
    private final List<Role> selected = new ArrayList<>();

    public RoleSelectDialog(Shell parent, UserRoleManager manager, ConnectionInfo connection, String database) {
        super(parent);
        this.manager = manager;
        this.connection = connection;
        this.database = database;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public List<Role> getSelectedRoles() {
        return selected;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(actionName + " roles");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.NONE).setText("Roles of " + database + " to " + actionName.toLowerCase() + ":");
        table = rolesTable(area);
        try {
            // For Drop the third argument is false and the loop also keeps only USER roles, so
            // built-in roles are never offered for dropping.
            for (Role role : manager.getRoles(connection, database, !"Drop".equals(actionName), false)) {
                if (!"Drop".equals(actionName) || role.getKind() == RoleKind.USER) {
                    addRole(table, role, false);
                }
            }
        } catch (RuntimeException e) {
            // A read failure shows an error but the area is still returned, with the table empty
            // or partly filled.
            MessageDialog.openError(getShell(), actionName + " roles", "Could not read roles from database:\n" + e.getMessage());
        }
        return area;
    }

    @Override
    protected void okPressed() {
        // Rebuilt from the table on each OK, replacing any earlier selection.
        selected.clear();
        selected.addAll(checkedRoles(table));
        super.okPressed();
    }

    static Table rolesTable(Composite parent) {
        // SWT.CHECK gives each row the check box that checkedRoles reads back.
        Table table = new Table(parent, SWT.CHECK | SWT.BORDER | SWT.V_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 200;
        data.widthHint = 300;
        table.setLayoutData(data);
        return table;
    }

    /** Adds the role to the table once (by name and database). */
    static void addRole(Table table, Role role, boolean checked) {
        // Existing rows are scanned linearly; a match keeps its row and ORs in checked, so a
        // ticked row stays ticked and an unticked one is ticked only when checked is true.
        for (TableItem item : table.getItems()) {
            // The cast holds while rows come only from addRole, which always stores a Role as the
            // item's data.
            if (((Role) item.getData()).matches(role)) {
                item.setChecked(item.getChecked() || checked);
                return;
            }
        }
        // New roles go at the end, so the table keeps the order roles were added in.
        TableItem item = new TableItem(table, SWT.NONE);
        item.setText(role.getName() + " @ " + role.getDatabase());
        item.setImage(role.getIcon());
        item.setData(role);
        item.setChecked(checked);
    }

    static List<Role> checkedRoles(Table table) {
        List<Role> roles = new ArrayList<>();
        for (TableItem item : table.getItems()) {
            if (item.getChecked()) {
                // Only name and database are passed on in a new Role, not the table's Role object
                // itself.
                roles.add(new Role(((Role) item.getData()).getName(), ((Role) item.getData()).getDatabase()));
            }
        }
        return roles;
    }
}
