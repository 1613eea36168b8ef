/*
 * Wraps a theme name and checks it against ThemeManager's known themes.
 */
package t3.utils.gui.styles;

import t3.utils.gui.theming.ThemeManager;

/**
 * The look that the controls are drawn in, named after the theme it comes from.
 */
public final class ControlStyle {
    private final String name;

    ControlStyle(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Valid when it names a theme the application knows. */
    public boolean isValid() {
        // Null is tested first because the theme table is a Map.of map, and its containsKey throws
        // on null.
        return name != null && ThemeManager.INSTANCE.isKnownTheme(name);
    }
}
