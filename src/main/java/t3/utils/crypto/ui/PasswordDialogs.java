package t3.utils.crypto.ui;

import org.eclipse.swt.widgets.Shell;

/**
 * The dialogs that ask for passwords open over this shell.
 */
public final class PasswordDialogs {
    private static Shell parentShell;

    private PasswordDialogs() {
    }

    public static void setParentShell(Shell shell) {
        parentShell = shell;
    }

    public static Shell getParentShell() {
        return parentShell;
    }
}
