/*
 * Turns UpdateEvent notifications from UpdateManager into user interface: notifications, dialogs
 * or a status message. Each event is moved onto the SWT display thread and routed by type to one
 * handler. Ready and scheduled updates become a persistent notification whose action opens the
 * update dialog. Failures open a factory-built dialog, and a finished download asks whether to
 * install now. Handlers call back into the same UpdateManager for the version, skipping,
 * installing or scheduling, so this observer only reacts when it is registered with that manager.
 */
package t3.utils.online.updates;

import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

import org.eclipse.jface.dialogs.Dialog;

import t3.dataman.gui.MainWindow;
import t3.dataman.gui.status.StatusMessages;
import t3.utils.AccessChecker;
import t3.utils.ManagedComponent;
import t3.utils.gui.dialogs.ErrorDialog;
import t3.utils.gui.widgets.dialogs.UpdateDialog;
import t3.utils.gui.dialogs.notifications.NotificationCenter;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.gui.dialogs.notifications.UpdateNotification;

public class UpdateObserver implements Observer, ManagedComponent {

    private final MainWindow appWindow;

    public UpdateObserver(MainWindow appWindow) {
        this.appWindow = appWindow;
    }

    @Override
    public void update(Observable o, Object arg) {
        // Anything other than an UpdateEvent, or an event from a source other than UpdateManager,
        // is ignored, since every handler needs the manager's methods.
        if (arg instanceof UpdateEvent) {
            UpdateEvent event = (UpdateEvent) arg;
            if (!(o instanceof UpdateManager)) {
                return;
            }

            UpdateManager updateManager = (UpdateManager) o;
            // UpdateManager notifies on whichever thread called it, including the download
            // callback, so the work is moved to the display thread; syncExec blocks that caller
            // until the handler returns.
            MainWindow.getShell().getDisplay().syncExec(
                    () -> {
                        switch (event) {
                            case UPDATE_SCHEDULED_COMM:
                            case UPDATE_SCHEDULED_NON_COMM:
                            case UPDATE_READY_COMM:
                            case UPDATE_READY_NON_COMM:
                                handleUpdate(updateManager, event);
                                break;
                            case ALREADY_DOWNLOADING_UPDATE:
                                handleAlreadyDownloadingUpdate();
                                break;
                            case UPDATE_DOWNLOADED:
                                handleUpdateDownloaded(updateManager);
                                break;
                            case ALREADY_UP_TO_DATE:
                                handleAlreadyUpToDate();
                                break;
                            case UPDATE_FAILED:
                            case FAILED_TO_REACH_UPDATE_SERVER:
                            case LICENSE_EXPIRED:
                                handleFailure(updateManager, event);
                                break;
                            // Every current constant has a case, so the default only catches
                            // constants added later.
                            default:
                                break;
                        }
                    });
        }
    }

    /**
     * The four ready and scheduled events share this path; the event itself is passed on unchanged
     * to the dialog factory when the notification's action runs.
     */
    private void handleUpdate(UpdateManager updateManager, UpdateEvent event) {
        // Version of the available update, empty if there is none
        String availableVersion = updateManager.getAvailableVersion();

        // If this version shouldn't be announced, return
        if (UpdateDialogFactory.isSuppressed(availableVersion)) {
            return;
        }

        // Get what we need for the update notification
        String
                version = UpdateDialogFactory.getVersionLabel(availableVersion),
                message = UpdateDialogFactory.getMessage(availableVersion);

        // If any of those is missing, prevent popping up the update notification
        if (version == null || message == null) {
            // A null label or message from the factory means no notification is shown at all,
            // rather than a partial one.
            return;
        }

        // Here, it's OK to create the update notification
        UpdateNotification
                updateNotification = new UpdateNotification(
                NotificationType.APP_UPDATE,
                version,
                message,
                "Review and update",
                () -> openUpdateDialog(UpdateDialogFactory.createUpdateDialog(
                        updateManager, event, appWindow.getController()))
        );
        // Dismissing calls skipThisVersion, which stores this version as skipped, so
        // checkForUpdates returns early until a different version is offered.
        updateNotification.setPersistent(true);

        // Show it, skipping this version when it is dismissed
        NotificationCenter.INSTANCE.add(updateNotification,
                UUID.randomUUID(),
                updateManager::skipThisVersion);
    }

    /**
     * The event is passed on so that one factory call serves the failed download, unreachable
     * server and expired license cases.
     */
    private void handleFailure(UpdateManager updateManager, UpdateEvent event) {
        openDialog(UpdateDialogFactory.createDialog(updateManager, event, MainWindow.getShell()));
    }

    private void handleUpdateDownloaded(UpdateManager manager) {
        boolean update = ErrorDialog.openQuestion(MainWindow.getShell(),
                "Update ready",
                "The update has been successfully downloaded.\n\n"
                        + "Would you like to install it now? This will cause "
                        + AccessChecker.getProductName()
                        + " to restart.\n\n"
                        + "(If you select \"No\", the update will automatically be installed "
                        + "when you next start "
                        + AccessChecker.getProductName()
                        + ".)");
        // Yes runs the scheduled update at once and closes the main window; No sets
        // updateOnNextStartup, so the next checkForUpdates launches the downloader with the
        // STARTUP trigger, which then applies the update.
        if (update) {
            manager.update();
        } else {
            manager.scheduleUpdate();
        }
    }

    private void handleAlreadyUpToDate() {
        ErrorDialog.openInformation(MainWindow.getShell(),
                "Already up to date",
                AccessChecker.getProductName() + " is already up to date.");
    }

    /**
     * A download already in progress is reported as a status message instead of a dialog, so a
     * repeated manual check does not interrupt the user.
     */
    private void handleAlreadyDownloadingUpdate() {
        appWindow
                .getController()
                .showStatus(
                        StatusMessages
                                .alreadyDownloadingUpdate());
    }

//*********//
// Helpers //
//*********//

    private void openUpdateDialog(UpdateDialog updateDialog) {
        // A null dialog from the factory is skipped and nothing opens.
        if (updateDialog != null) {
            updateDialog.open();
        }
    }

    private void openDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.open();
        }
    }
}
