/*
 * A settings page with one combo for the theme. Refreshing loads the stored theme name into the
 * combo, and apply writes the choice back and records whether it differed, which requiresRestart
 * then reports.
 */
package t3.utils.gui.dialogs.preferences.pages;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.theming.ThemeManager;
import t3.utils.preferences.AppPreferences;

/**
 * The Appearance page: the UI theme, which the next start applies.
 */
public class AppearanceSettingsPage extends SimpleSettingsPage {
    private Combo theme;
    private boolean themeChanged;

    public AppearanceSettingsPage(Composite parent) {
        super(parent, "The look of the application windows.");
    }

    @Override
    protected void createControls(Composite page) {
        // Offers only the light and dark theme names from ThemeManager.
        theme = combo(page, "Theme:", ThemeManager.LIGHT, ThemeManager.DARK);
    }

    @Override
    protected void doRefresh() {
        theme.setText(AppPreferences.getInstance().getTheme());
    }

    @Override
    public void apply() {
        // Returning here leaves both the stored theme and themeChanged as they were.
        if (needsControl()) {
            return;
        }
        // Compared before saving, because after setTheme both sides would match. For example, a
        // stored light theme with dark chosen sets this to true.
        themeChanged = !theme.getText().equals(AppPreferences.getInstance().getTheme());
        AppPreferences.getInstance().setTheme(theme.getText());
    }

    @Override
    public boolean requiresRestart() {
        // Reflects only the last apply that got past the early return; false before any.
        return themeChanged;
    }

    /** Called when the licence changes between free and paid: shows the stored settings again. */
    public void refreshEdition() {
        refresh();
    }
}
