/*
 * A warning box built from the current licence status title. Opening it marks the expiry as
 * notified. The License Manager answer also opens that page in the browser before its index is
 * returned; the caller acts on the other answers.
 */
package t3.dataman.gui.activation.expiry;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;

import t3.utils.AccessChecker;
import t3.utils.HelpLinks;

/**
 * Tells the user at start that their licence or trial has expired. The answers: quit (0), visit
 * the License Manager and quit (1), or log out to activate again (2).
 */
public class LicenseExpiredDialog extends MessageDialog {

    /**
     * Equal to the index of the Log out button, for callers comparing the result of open.
     */
    public static final int LOG_OUT = 2;

    public LicenseExpiredDialog(Shell parentShell) {
        // A default index of 2 makes Log out the default button.
        super(parentShell, "License expired", null,
                AccessChecker.getLicense().getStatus().getTitle() + "\n\n"
                        + "To keep using " + AccessChecker.getProductName() + ", renew your license in the License Manager, "
                        + "or log out and activate with another account.",
                WARNING, 2, "Quit", "Open License Manager", "Log out");
    }

    @Override
    public int open() {
        // Set before the dialog opens, so it is recorded however the dialog is closed.
        AccessChecker.getActivation().setExpiryNotified(true);
        int result = super.open();
        if (result == 1) {
            Program.launch(HelpLinks.LICENSE_MANAGER_URL);
        }
        return result;
    }
}
