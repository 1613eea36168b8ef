/*
 * A singleton that shows each notification as a MessageDialog, parented to the main window and run
 * through UiThread.runOnUi. Button 0 carries the action text and runs the action; the Close
 * button, or closing the dialog, runs the dismiss callback.
 */
package t3.utils.gui.dialogs.notifications;

import java.util.UUID;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;

import t3.dataman.gui.MainWindow;
import t3.utils.swt.UiThread;

/**
 * Shows notifications over the main window: the message with the notification's action button
 * and a button that dismisses it.
 */
public enum NotificationCenter {
    INSTANCE;

    public void show(UpdateNotification notification) {
        // Uses a fresh id and a no-op dismissal, so nothing happens when the user closes the
        // dialog.
        add(notification, UUID.randomUUID(), () -> {
        });
    }

    /**
     * Shows the notification under the id; closing it without its action runs onDismiss.
     */
    public void add(UpdateNotification notification, UUID id, Runnable onDismiss) {
        UiThread.runOnUi(() -> {
            // Any level other than WARNING gets the information icon.
            int kind = notification.level == NotificationLevel.WARNING ? MessageDialog.WARNING : MessageDialog.INFORMATION;
            MessageDialog dialog = new MessageDialog(MainWindow.getShell(), notification.title, null,
                    notification.message, kind, 0, notification.actionText, IDialogConstants.CLOSE_LABEL);
            if (dialog.open() == 0) {
                notification.action.run();
            } else {
                // Index 1 (Close) and -1 (closed without a button) both count as a dismissal.
                onDismiss.run();
            }
        });
    }
}
