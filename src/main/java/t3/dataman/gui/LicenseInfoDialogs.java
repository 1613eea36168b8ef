/*
 * Static helpers behind the Help menu's licence entries. One shows the licence dump in a
 * scrollable, read-only text area below an information message. The other asks three questions in
 * a row and, only if all are answered, sends a registration request for the current licence and
 * confirms it. The class has no instances, and each method parents its dialogs to the shell it is
 * given.
 */
package t3.dataman.gui;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.common.license.LicenseDumper;
import t3.common.license.RegistrationRequest;
import t3.utils.AccessChecker;
import t3.utils.preferences.UserPreferences;

/**
 * The Help menu's licence items: the licence dump, and the online registration of the licence.
 */
final class LicenseInfoDialogs {

    private LicenseInfoDialogs() {
    }

    static void showLicenseInformation(Shell shell) {
        // The dump is built once, before the dialog opens; the anonymous dialog captures it for
        // createCustomArea.
        String dump = LicenseDumper.dumpLicenses();
        new MessageDialog(shell, "License information", null, "The licenses of this installation:",
                MessageDialog.INFORMATION, 0, "OK") {
            @Override
            protected Control createCustomArea(Composite parent) {
                Text text = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
                text.setText(dump);
                GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
                // The hints give only the starting size; since isResizable returns true, the FILL
                // and grab settings let the text grow with the dialog.
                data.widthHint = 560;
                data.heightHint = 360;
                text.setLayoutData(data);
                return text;
            }

            @Override
            protected boolean isResizable() {
                return true;
            }
        }.open();
    }

    /**
     * Asks for first name, last name and email (the stored ones are offered), then registers the
     * current licence online; the outcome is written to the log.
     */
    static void register(Shell shell) {
        String firstName = ask(shell, "First name:", "firstName");
        // A question is asked only if the one before it was answered, so cancelling any dialog
        // leaves the later values null and the email check stops the whole registration.
        String lastName = firstName == null ? null : ask(shell, "Last name:", "lastName");
        String email = lastName == null ? null : ask(shell, "Email:", "email");
        if (email == null) {
            return;
        }
        new RegistrationRequest().register(firstName, lastName, email, AccessChecker.getLicense());
        MessageDialog.openInformation(shell, "Register", "The registration of your license was sent.");
    }

    private static String ask(Shell shell, String label, String key) {
        // The value stored under the key is offered first; the validator keeps OK disabled while
        // the text is blank, so a returned value is never empty after trim.
        InputDialog dialog = new InputDialog(shell, "Register", label, UserPreferences.getInstance().get(key),
                text -> text.isBlank() ? "Please enter a value." : null);
        return dialog.open() == Window.OK ? dialog.getValue().trim() : null;
    }
}
