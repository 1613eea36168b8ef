/*
 * Shows an information dialog whose buttons depend on whether the update event reports an already
 * scheduled update, then maps the index of the pressed button to one UpdateManager call. The same
 * isDownloaded test picks the labels in the constructor and the actions in buttonPressed, so both
 * lists must stay in the same order.
 */
package t3.utils.gui.widgets.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Shell;

import t3.utils.online.updates.UpdateEvent;
import t3.utils.online.updates.UpdateManager;
import t3.utils.online.updates.UpdateTrigger;

/**
 * "Review and update": the available version with its changelog. For a new version: download and
 * install, download in the background, remind later or skip it; for a downloaded one: install now,
 * at the next start, or remind later.
 */
public class UpdateDialog extends MessageDialog {
    private static final String[] DOWNLOAD_ARGS = {"-q", "-Dinstall4j.keepLog=true"};

    private final UpdateManager manager;
    private final boolean downloaded;

    public UpdateDialog(Shell shell, UpdateManager manager, UpdateEvent event, String changelog) {
        // isDownloaded is computed twice because the super call must come first; button 0 is the
        // default.
        super(shell, "Update " + manager.getAvailableVersion(), null,
                "Version " + manager.getAvailableVersion() + " is available.\n\n" + changelog, INFORMATION, 0,
                buttons(isDownloaded(event)));
        this.manager = manager;
        this.downloaded = isDownloaded(event);
    }

    private static boolean isDownloaded(UpdateEvent event) {
        return event == UpdateEvent.UPDATE_SCHEDULED_COMM || event == UpdateEvent.UPDATE_SCHEDULED_NON_COMM;
    }

    private static String[] buttons(boolean downloaded) {
        return downloaded ? new String[]{"Install now", "Install at next start", "Remind me later"}
                : new String[]{"Download and install", "Download in background", "Remind me later", "Skip this version"};
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // The base class records the return code and closes the dialog before the chosen action
        // runs.
        super.buttonPressed(buttonId);
        if (downloaded) {
            switch (buttonId) {
                case 0 -> manager.update();
                case 1 -> manager.scheduleUpdate();
                case 2 -> manager.remindMeLater(false);
                default -> { }
            }
        } else {
            switch (buttonId) {
                // The foreground download runs on the UI thread, under a busy cursor until the
                // call returns.
                case 0 -> BusyIndicator.showWhile(getParentShell().getDisplay(),
                        () -> manager.downloadUpdates(UpdateManager.BACKGROUND_DOWNLOADER_ID, DOWNLOAD_ARGS, false, UpdateTrigger.MANUAL));
                // The background download gets the same arguments, without the busy cursor.
                case 1 -> manager.downloadUpdates(UpdateManager.BACKGROUND_DOWNLOADER_ID, DOWNLOAD_ARGS, true, UpdateTrigger.MANUAL);
                case 2 -> manager.remindMeLater(false);
                case 3 -> manager.skipThisVersion();
                default -> { }
            }
        }
    }
}
