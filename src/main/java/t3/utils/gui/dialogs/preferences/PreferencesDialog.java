package t3.utils.gui.dialogs.preferences;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.preferences2.SettingsCategory;

/**
 * Opens the Preferences at a category. The Preferences dialog itself
 * (t3.utils.gui.preferences.PreferencesDialog) does not build yet, so for now the user is told
 * which settings to look at.
 */
public final class PreferencesDialog {

    private PreferencesDialog() {
    }

    public static void open(Shell shell, SettingsCategory category) {
        MessageDialog.openInformation(shell, "Preferences",
                "The Preferences are not available in this build. The settings concerned are under \""
                        + category.getDisplayString() + "\".");
    }
}
