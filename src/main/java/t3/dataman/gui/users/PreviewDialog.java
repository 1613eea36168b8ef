/*
 * Shows the rows given to setRows as read-only text, one entry per user. okPressed is not
 * overridden, so OK only closes the dialog and returns the OK code to whoever opened it.
 */
package t3.dataman.gui.users;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The users about to be written, each with its database, roles and whether it updates an
 * existing user; OK writes them.
 */
public class PreviewDialog extends Dialog {
    /**
     * Read once in createDialogArea, so setRows has to be called before open.
     */
    private List<UserRow> rows = List.of();

    public PreviewDialog(Shell parent) {
        super(parent);
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    public void setRows(List<UserRow> rows) {
        this.rows = rows;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Paste users");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.NONE).setText("These users will be written:");
        Text text = new Text(area, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The text box starts at about 420 by 160 pixels; the resizable shell lets it grow.
        data.widthHint = 420;
        data.heightHint = 160;
        text.setLayoutData(data);
        // Each user takes two lines, e.g. "app @ admin (new)" then "    roles: read @ admin,
        // dbOwner @ shop"; an updateExisting that is empty or false counts as new.
        text.setText(rows.stream().map(row -> row.user.getName() + " @ " + row.user.getDatabase()
                + (row.updateExisting.orElse(false) ? " (updates the existing user)" : " (new)") + "\n    roles: "
                + row.user.getRoles().stream().map(r -> r.getName() + " @ " + r.getDatabase()).collect(Collectors.joining(", ")))
                .collect(Collectors.joining("\n")));
        return area;
    }
}
