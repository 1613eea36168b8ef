/*
 * Wraps a JFace warning dialog whose text names the account email. setAccountEmail must be called
 * before open, and open builds a new dialog on each call and returns its return code.
 */
package t3.common.license.ui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Tells a signed-in user without a seat whom to ask, naming the account it concerns.
 */
public class SeatDialog {
    private final Shell shell;
    private final String title;
    /**
     * Starts empty, so a dialog opened without setAccountEmail reads "...to the account ." rather
     * than failing.
     */
    private String accountEmail = "";

    public SeatDialog(Shell shell, String title) {
        this.shell = shell;
        this.title = title;
    }

    public void setAccountEmail(String accountEmail) {
        this.accountEmail = accountEmail;
    }

    public int open() {
        MessageDialog dialog = new MessageDialog(shell, title, null,
                "No seat of your organization's license is assigned to the account " + accountEmail
                        + ". Ask your account license administrator to assign a seat to this account.",
                MessageDialog.WARNING, 0, "OK");
        return dialog.open();
    }
}
