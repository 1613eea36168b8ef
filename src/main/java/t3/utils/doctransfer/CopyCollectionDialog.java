/*
 * Modal dialog that gathers the target of a collection copy and starts the transfer. The source
 * collection item fixes the title, the connection shown in the tree and the defaults: its own
 * database is preselected and its name fills the target name. On OK the selection must be a
 * database and the name must pass NameValidator. Only then does TransferFactory build the transfer
 * from source, target, write policy and the three check boxes, and TransferJobs.run receives it.
 */
package t3.utils.doctransfer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.docsview.TaskType;
import t3.dataman.gui.ConnectionTreeViewer;
import t3.utils.NameValidator;
import t3.utils.dataio.task.TransferFactory;
import t3.utils.export.FieldNameLabelProvider;
import t3.utils.tree.CollectionItem;
import t3.utils.tree.DatabaseItem;

/**
 * Copy collection: the target database is picked in a connection tree, then the target
 * collection's name, the write policy and what else is copied.
 */
class CopyCollectionDialog extends Dialog {

    private final CollectionItem source;
    private ConnectionTreeViewer targets;
    private Text name;
    private ComboViewer policy;
    private Button dropFirst;
    private Button indexes;
    private Button validator;

    private CopyCollectionDialog(Shell shell, CollectionItem source) {
        super(shell);
        this.source = source;
    }

    /**
     * This is the only entry point, since the constructor is private.
     */
    static void open(Shell shell, CollectionItem source) {
        new CopyCollectionDialog(shell, source).open();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Copy " + source.getDatabaseName() + "." + source.getName());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        new Label(area, SWT.NONE).setText("Target database:");
        // The selection callback does nothing; the tree's selection is read only in okPressed.
        targets = new ConnectionTreeViewer(area, true, 1, selection -> { }, source.getConnection());
        targets.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        ((GridData) targets.getControl().getLayoutData()).heightHint = 200;
        // The tree is initialized before the source database is selected and revealed as the
        // default target.
        targets.initialize();
        targets.getTreeViewer().setSelection(new StructuredSelection(source.getDatabase()), true);
        new Label(area, SWT.NONE).setText("Target collection:");
        name = new Text(area, SWT.BORDER);
        name.setText(source.getName());
        name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        new Label(area, SWT.NONE).setText("Write policy:");
        policy = new ComboViewer(area, SWT.READ_ONLY);
        policy.setContentProvider(ArrayContentProvider.getInstance());
        policy.setInput(FieldNameLabelProvider.values());
        // Every FieldNameLabelProvider constant is offered, and INSERT is preselected, so the
        // read-only combo never starts empty.
        policy.setSelection(new StructuredSelection(FieldNameLabelProvider.INSERT));
        dropFirst = check(area, "Delete the target's documents first");
        indexes = check(area, "Copy indexes");
        validator = check(area, "Copy the validator");
        return area;
    }

    private static Button check(Composite area, String text) {
        Button button = new Button(area, SWT.CHECK);
        button.setText(text);
        // Spanning both columns puts each check box on its own row of the two-column grid.
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        return button;
    }

    @Override
    protected void okPressed() {
        Object target = targets.getSelection().getFirstElement();
        String collection = name.getText().trim();
        // When a database is selected and validateCollectionName returns no messages, the join is
        // empty and the copy proceeds; several messages are shown one per line.
        String error = !(target instanceof DatabaseItem) ? "Select the target database."
                : String.join("\n", NameValidator.validateCollectionName(collection));
        if (!error.isEmpty()) {
            MessageDialog.openError(getShell(), "Copy collection", error);
            // Returning early keeps the dialog open with the entries intact.
            return;
        }
        DatabaseItem database = (DatabaseItem) target;
        FieldNameLabelProvider writePolicy = (FieldNameLabelProvider) policy.getStructuredSelection().getFirstElement();
        // The job title names source and target as database.collection and is passed along with
        // the COPY task and operation types.
        TransferJobs.run("Copy " + source.getDatabaseName() + "." + source.getName() + " to " + database.getName() + "." + collection,
                TaskType.COPY, OperationType.COPY,
                TransferFactory.create(source.getConnection(), source.getDatabaseName(), source.getName(), database.getConnection(),
                        database.getName(), collection, dropFirst.getSelection(), writePolicy, indexes.getSelection(), validator.getSelection()));
        // The dialog closes only after the transfer has been handed off, so an exception while
        // creating it leaves the dialog open.
        super.okPressed();
    }

    @Override
    protected boolean isResizable() {
        // Lets the user enlarge the dialog, which gives the connection tree more room.
        return true;
    }
}
