/*
 * Shows a StatusMessage as a modal information dialog titled Status over the shell given at
 * construction; showStatus returns when the user closes it.
 */
package t3.dataman.gui.status;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows status messages over the main window.
 */
public class StatusController {
    private final Shell shell;

    public StatusController(Shell shell) {
        this.shell = shell;
    }

    public void showStatus(StatusMessage message) {
        MessageDialog.openInformation(shell, "Status", message.getText());
    }
}
