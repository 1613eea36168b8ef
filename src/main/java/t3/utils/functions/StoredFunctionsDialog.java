package t3.utils.functions;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.connman.ConnectionInfo;

/**
 * The stored functions of one database: the list of names, and the selected function's name and
 * code, which can be saved (asking before an existing function is overwritten), renamed and
 * deleted.
 */
public class StoredFunctionsDialog extends Dialog {
    private static final int NEW = 100, SAVE = 101, RENAME = 102, DELETE = 103;

    private final FunctionService service;
    private final ConnectionInfo connection;
    private final String database;
    private final String store;
    private org.eclipse.swt.widgets.List names;
    private Text name;
    private Text code;
    private Label status;

    public StoredFunctionsDialog(Shell parent, FunctionService service, ConnectionInfo connection, String database) {
        super(parent);
        this.service = service;
        this.connection = connection;
        this.database = database;
        this.store = database + "." + service.getStoreName();
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Stored functions of " + database);
        shell.setSize(760, 480);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(3, false));
        names = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        names.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 2));
        ((GridData) names.getLayoutData()).widthHint = 180;
        names.addListener(SWT.Selection, event -> load());
        new Label(area, SWT.NONE).setText("Name:");
        name = new Text(area, SWT.BORDER);
        name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        code = new Text(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        code.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        status = new Label(area, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        refresh(null);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, NEW, "New", false);
        createButton(parent, SAVE, "Save", false);
        createButton(parent, RENAME, "Rename...", false);
        createButton(parent, DELETE, "Delete", false);
        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        String selected = name.getText().trim();
        if (buttonId == NEW) {
            names.deselectAll();
            name.setText("");
            code.setText("function () {\n}\n");
        } else if (buttonId == SAVE && !selected.isEmpty()) {
            service.updateFunctionIf(connection, store, code.getText(), selected, askOverwrite(selected),
                    saved -> ui(() -> refresh(Boolean.TRUE.equals(saved) ? selected + " saved." : selected + " left as it was.")), onError("Save"));
        } else if (buttonId == RENAME && names.getSelectionCount() == 1) {
            String old = names.getSelection()[0];
            InputDialog input = new InputDialog(getShell(), "Rename function", "New name of " + old + ":", old, text -> text.isBlank() || text.trim().equals(old) ? "" : null);
            if (input.open() == Window.OK) {
                String newName = input.getValue().trim();
                service.renameFunction(connection, store, old, newName, askOverwrite(newName),
                        done -> ui(() -> refresh(Boolean.TRUE.equals(done) ? old + " renamed to " + newName + "." : old + " left as it was.")), onError("Rename"));
            }
        } else if (buttonId == DELETE && names.getSelectionCount() == 1) {
            String old = names.getSelection()[0];
            if (MessageDialog.openConfirm(getShell(), "Delete function", "Delete function " + old + "?")) {
                service.deleteFunction(connection, store, old, () -> ui(() -> refresh(old + " deleted.")), onError("Delete"));
            }
        } else if (buttonId == IDialogConstants.CLOSE_ID) {
            close();
        }
    }

    private void load() {
        if (names.getSelectionCount() == 1) {
            String selected = names.getSelection()[0];
            service.loadFunction(connection, store, selected, text -> ui(() -> {
                name.setText(selected);
                code.setText((String) text);
            }), onError("Load"));
        }
    }

    /**
     * Lists the names again, keeping the selection; the message goes to the status line.
     */
    private void refresh(String message) {
        String selected = name.getText().trim();
        names.removeAll();
        status.setText(message == null ? "" : message);
        service.forEachFunction(connection, store, (each, timestamp) -> ui(() -> {
            names.add((String) each);
            if (each.equals(selected)) {
                names.select(names.getItemCount() - 1);
            }
        }), onError("List"));
    }

    /**
     * Asked on the worker when the target exists: whether to overwrite it.
     */
    private BooleanSupplier askOverwrite(String target) {
        return () -> {
            boolean[] answer = new boolean[1];
            getShell().getDisplay().syncExec(() -> answer[0] = MessageDialog.openQuestion(getShell(), "Overwrite function",
                    "A function named " + target + " exists. Overwrite it?"));
            return answer[0];
        };
    }

    private Consumer<Throwable> onError(String action) {
        return error -> ui(() -> MessageDialog.openError(getShell(), action + " function", error.getMessage()));
    }

    private void ui(Runnable update) {
        if (getShell() != null && !getShell().isDisposed()) {
            getShell().getDisplay().asyncExec(() -> {
                if (getShell() != null && !getShell().isDisposed()) {
                    update.run();
                }
            });
        }
    }
}
