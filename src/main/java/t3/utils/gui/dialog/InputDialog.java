/*
 * Extends the JFace input dialog with an option to select the whole initial value once the dialog
 * is built.
 */
package t3.utils.gui.dialog;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.swt.widgets.Shell;

/**
 * A JFace input dialog that may keep its input selected when it opens.
 */
public class InputDialog extends org.eclipse.jface.dialogs.InputDialog {

    private final boolean selectAll;

    public InputDialog(Shell shell, String title, String message, String initialValue, IInputValidator validator, boolean selectAll) {
        super(shell, title, message, initialValue, validator);
        this.selectAll = selectAll;
    }

    @Override
    public void create() {
        // The text widget exists only after super.create(), so the selection must come after it.
        super.create();
        if (selectAll) {
            getText().selectAll();
        }
    }
}
