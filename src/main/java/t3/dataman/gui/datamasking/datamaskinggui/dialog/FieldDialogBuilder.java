/*
 * Collects the shell, field and mode, then creates a new FieldDialog on each build; mode defaults
 * to ADD_CHILD and returns the builder for chaining.
 */
package t3.dataman.gui.datamasking.datamaskinggui.dialog;

import org.eclipse.swt.widgets.Shell;

import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.FieldNode;

/**
 * Builds the field dialog for a field of the masking tree.
 */
public class FieldDialogBuilder {

    private final Shell shell;
    private final FieldNode field;
    private FieldDialogMode mode = FieldDialogMode.ADD_CHILD;

    public FieldDialogBuilder(Shell shell, FieldNode field) {
        this.shell = shell;
        this.field = field;
    }

    public FieldDialogBuilder mode(FieldDialogMode mode) {
        this.mode = mode;
        return this;
    }

    public FieldDialog build() {
        // The dialog constructor is package-private, so code in other packages goes through this
        // builder.
        return new FieldDialog(shell, mode, field);
    }
}
