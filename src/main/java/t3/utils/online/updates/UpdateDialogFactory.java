/*
 * Builds the texts and dialogs that tell the user about an available update or a failed update
 * check. The message texts take the product name and the running build's version from
 * AccessChecker. createDialog maps each failure event to an error MessageDialog with a single OK
 * button, and it gives null for every other event.
 */
package t3.utils.online.updates;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import t3.dataman.gui.MainWindow;
import t3.dataman.gui.status.StatusController;
import t3.utils.AccessChecker;
import t3.utils.gui.widgets.dialogs.UpdateDialog;

/**
 * Texts of the update notification and the dialogs for each update event.
 */
final class UpdateDialogFactory {
    private UpdateDialogFactory() {
    }

    /** No version is known, or the reminders for this build are used up. */
    static boolean isSuppressed(String version) {
        // For example, a count of 0 suppresses the notice even for version "5.2", and an empty
        // version suppresses it even when reminders remain.
        return version == null || version.isEmpty() || UpdateManager.getInstance().getRemindMeLaterCount() <= 0;
    }

    static String getVersionLabel(String version) {
        return AccessChecker.getProductName() + " " + version + " is available";
    }

    static String getMessage(String version) {
        // For example, with version 5.2 while 5.1 runs, the text ends "(5.2) is available. You
        // have 5.1."
        return "A new version of " + AccessChecker.getProductName() + " (" + version + ") is available. You have "
                + AccessChecker.getBuildInfo().getVersion() + ".";
    }

    static UpdateDialog createUpdateDialog(UpdateManager manager, UpdateEvent event, StatusController controller) {
        // manager.downloadChangelog() is evaluated before the dialog is built, and the dialog is
        // parented to the main window's shell rather than to a shell the caller passes in.
        return new UpdateDialog(MainWindow.getShell(), manager, event, manager.downloadChangelog());
    }

    static Dialog createDialog(UpdateManager manager, UpdateEvent event, Shell shell) {
        String message;
        switch (event) {
            case UPDATE_FAILED:
                message = "The update " + manager.getAvailableVersion() + " could not be downloaded.";
                break;
            case FAILED_TO_REACH_UPDATE_SERVER:
                message = "The update server could not be reached. Please check your network and proxy settings.";
                break;
            case LICENSE_EXPIRED:
                message = "Your license has expired. Renew it to install updates of " + AccessChecker.getProductName() + ".";
                break;
            // Every other event gives null, so callers must check the result before they open it.
            default:
                return null;
        }
        // An ERROR-type dialog whose only button, "OK", is at index 0 and is the default.
        return new MessageDialog(shell, "Check for updates", null, message, MessageDialog.ERROR, 0, "OK");
    }
}
