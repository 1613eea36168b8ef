/*
 * Holds one process-wide override of the tree views' colour scheme in front of the saved
 * preference. Readers call getTreeColorScheme, which falls back to AppPreferences while no
 * override is set.
 */
package t3.utils.settings.views;

import t3.utils.gui.dialogs.preferences.pages.colors.ColorScheme;
import t3.utils.preferences.AppPreferences;

/**
 * The colours by field type that the tree views use: the saved scheme, replaced when the
 * Preferences change it.
 */
public final class FieldNameLabelProvider {
    private static final FieldNameLabelProvider INSTANCE = new FieldNameLabelProvider();
    /**
     * Volatile, so a scheme set on one thread is seen by readers on other threads; null means "use
     * the saved scheme".
     */
    private volatile ColorScheme treeColorScheme;

    private FieldNameLabelProvider() {
    }

    public static FieldNameLabelProvider getInstance() {
        return INSTANCE;
    }

    public ColorScheme getTreeColorScheme() {
        // Read once into a local, so the null check and the returned value are the same object
        // even if a setter runs in between.
        ColorScheme scheme = treeColorScheme;
        return scheme != null ? scheme : AppPreferences.getInstance().getTreeColorScheme();
    }

    public void setTreeColorScheme(ColorScheme scheme) {
        // Passing null drops the override, and later reads go back to AppPreferences.
        this.treeColorScheme = scheme;
    }
}
