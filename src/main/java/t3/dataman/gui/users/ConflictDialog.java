/*
 * A resizable dialog that builds one group per UserRow given to setRows, titled with the user's
 * name and its problems. The widgets write back into their row as they change: the insert box into
 * selected, the update and rename radios and the name field into updateExisting, renameEnabled and
 * newName. setRows has to come before open, since createDialogArea reads the rows once; init keeps
 * only the database named in the heading. On OK every row still ticked loses its missing roles.
 */
package t3.dataman.gui.users;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.connman.ConnectionInfo;
import t3.utils.roles.UserRoleManager;

/**
 * The pasted users that cannot go in as they are. For each: whether to insert it at all; a user
 * whose name exists either updates the existing one or is renamed; roles that exist nowhere are
 * left out of the user.
 */
public class ConflictDialog extends Dialog {
    private String database;
    /**
     * Empty until setRows is called, so a dialog opened without rows shows only the heading.
     */
    private List<UserRow> rows = List.of();
    private LinkedList<Runnable> undoActions = new LinkedList<>();

    public ConflictDialog(Shell parent) {
        super(parent);
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    public void init(ConnectionInfo connection, String database, UserRoleManager manager) {
        this.database = database;
    }

    public void setRows(List<UserRow> rows) {
        this.rows = rows;
    }

    /** Steps to take back when the paste is cancelled later. */
    public void setUndoActions(LinkedList<Runnable> undoActions) {
        this.undoActions = undoActions;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Resolve conflicts");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.NONE).setText("These users cannot be inserted into " + database + " as they are:");
        for (UserRow row : rows) {
            Group group = new Group(area, SWT.NONE);
            // Problems are joined in EnumSet declaration order, so a user named app with both
            // problems reads "app: a user of this name exists, some of its roles do not exist".
            group.setText(row.user.getName() + ": " + row.problems.stream().map(p -> p.text).collect(Collectors.joining(", ")));
            group.setLayout(new GridLayout(2, false));
            group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
            Button insert = check(group, "Insert this user", SWT.CHECK, true);
            // Each time the area is built, selected is reset to true to match the box's initial
            // tick, whatever the row held before.
            row.selected = true;
            insert.addListener(SWT.Selection, e -> row.selected = insert.getSelection());
            // Only a duplicate name gets the choice between updating the existing user and
            // renaming.
            if (row.problems.contains(UserProblem.DUPLICATE_NAME)) {
                // Radios in one group exclude each other in SWT, and this one starts selected, so
                // updating is the default choice.
                Button update = check(group, "Update the existing user", SWT.RADIO, true);
                Button rename = new Button(group, SWT.RADIO);
                rename.setText("Insert under the name:");
                Text newName = new Text(group, SWT.BORDER);
                // Suggested name is the pasted one plus _copy, e.g. app becomes app_copy.
                newName.setText(row.user.getName() + "_copy");
                newName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
                // Matches the preselected Update radio; renameEnabled and newName stay empty until
                // a radio changes.
                row.updateExisting = Optional.of(true);
                // SWT sends Selection to a radio both when it gains and when it loses selection,
                // so this one listener records either choice: updateExisting true with
                // renameEnabled false, or the reverse, capturing the trimmed name each time.
                update.addListener(SWT.Selection, e -> {
                    row.updateExisting = Optional.of(update.getSelection());
                    row.renameEnabled = Optional.of(!update.getSelection());
                    row.newName = Optional.of(newName.getText().trim());
                });
                // Keeps newName current, trimmed, on every edit, whichever radio is on.
                newName.addListener(SWT.Modify, e -> row.newName = Optional.of(newName.getText().trim()));
            }
            if (row.problems.contains(UserProblem.NON_EXISTING_ROLE)) {
                new Label(group, SWT.NONE).setText("Left out: " + row.missingRoles.stream()
                        .map(r -> r.getName() + " @ " + r.getDatabase()).collect(Collectors.joining(", ")));
            }
        }
        return area;
    }

    private static Button check(Composite parent, String text, int style, boolean selected) {
        Button button = new Button(parent, style);
        button.setText(text);
        button.setSelection(selected);
        button.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        return button;
    }

    @Override
    protected void okPressed() {
        // Missing roles are stripped only from rows still ticked for insertion, and before
        // super.okPressed closes the dialog, so the users are already stripped when open returns
        // OK.
        for (UserRow row : rows) {
            if (row.selected) {
                row.user.removeRoles(row.missingRoles);
            }
        }
        super.okPressed();
    }
}
