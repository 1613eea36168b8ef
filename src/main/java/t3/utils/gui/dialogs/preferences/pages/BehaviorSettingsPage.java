/*
 * A settings page with one checkbox for whether new saved resources start enabled. doRefresh loads
 * it from AppPreferences and apply saves it back; refreshEdition runs the base refresh again.
 */
package t3.utils.gui.dialogs.preferences.pages;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.preferences.AppPreferences;

/**
 * The Behavior page.
 */
public class BehaviorSettingsPage extends SimpleSettingsPage {
    private Button enabledByDefault;

    public BehaviorSettingsPage(Composite parent) {
        super(parent, "How the application treats what you create.");
    }

    @Override
    protected void createControls(Composite page) {
        enabledByDefault = checkbox(page, "New saved resources (connections, queries, scripts) start enabled");
    }

    @Override
    protected void doRefresh() {
        enabledByDefault.setSelection(AppPreferences.getInstance().isEnabledByDefault());
    }

    @Override
    public void apply() {
        // Writes only when needsControl() is false; otherwise the stored value is left as it was.
        if (!needsControl()) {
            AppPreferences.getInstance().setEnabledByDefault(enabledByDefault.getSelection());
        }
    }

    /** Called when the licence changes between free and paid: shows the stored settings again. */
    public void refreshEdition() {
        refresh();
    }
}
