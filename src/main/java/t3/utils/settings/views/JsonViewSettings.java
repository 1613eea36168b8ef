/*
 * Holds one process-wide override of the JSON colour scheme in front of the saved preference.
 * Readers call getJsonColorScheme, which falls back to AppPreferences while no override is set.
 */
package t3.utils.settings.views;

import t3.utils.gui.dialogs.preferences.pages.colors.ColorScheme;
import t3.utils.preferences.AppPreferences;

/**
 * The colours that the JSON view and editors use: the saved scheme, replaced when the Preferences
 * change it.
 */
public final class JsonViewSettings {
    private static final JsonViewSettings INSTANCE = new JsonViewSettings();
    /**
     * Volatile, so a scheme set on one thread is seen by readers on other threads; null means "use
     * the saved scheme".
     */
    private volatile ColorScheme jsonColorScheme;

    private JsonViewSettings() {
    }

    public static JsonViewSettings getInstance() {
        return INSTANCE;
    }

    public ColorScheme getJsonColorScheme() {
        // Read once into a local, so a concurrent setter cannot change the value between the null
        // check and the return.
        ColorScheme scheme = jsonColorScheme;
        return scheme != null ? scheme : AppPreferences.getInstance().getJsonColorScheme();
    }

    public void setJsonColorScheme(ColorScheme scheme) {
        this.jsonColorScheme = scheme;
    }
}
