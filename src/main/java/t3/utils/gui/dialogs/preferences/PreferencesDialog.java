/*
 * A same-named forwarding entry: open delegates straight to
 * t3.utils.gui.preferences.PreferencesDialog, passing the shell and category unchanged.
 */
package t3.utils.gui.dialogs.preferences;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.preferences2.SettingsCategory;

/**
 * Opens the Preferences at a category: the dialog is t3.utils.gui.preferences.PreferencesDialog.
 */
public final class PreferencesDialog {

    private PreferencesDialog() {
    }

    public static void open(Shell shell, SettingsCategory category) {
        t3.utils.gui.preferences.PreferencesDialog.open(shell, category);
    }
}
