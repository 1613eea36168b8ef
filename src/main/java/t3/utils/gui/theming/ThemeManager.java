/*
 * A singleton holding the chosen theme name and a fixed colour table for each theme; setTheme only
 * records the name, and widgets see new colours only after apply passes that table to Theme.
 */
package t3.utils.gui.theming;

import java.util.Map;

import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Holds the UI theme chosen in the preferences and its colours. The "light" theme keeps the
 * platform's own colours; "dark" gives dark backgrounds and light text.
 */
public enum ThemeManager {
    INSTANCE;

    public static final String LIGHT = "light";
    public static final String DARK = "dark";

    private static final Map<String, Map<String, RGB>> COLORS = Map.of(
            LIGHT, Map.of(),
            DARK, Map.of(
                    "primary-background", new RGB(43, 43, 43),
                    "alternate-background", new RGB(60, 63, 65),
                    "quickstart-background", new RGB(43, 43, 43),
                    "smooth-border", new RGB(85, 85, 85),
                    "text", new RGB(220, 220, 220),
                    "license-text-disabled", new RGB(128, 128, 128)));

    private String theme = LIGHT;

    /** An unknown name falls back to the light theme. */
    public void setTheme(String theme) {
        // The stored name is always a key of COLORS, so apply never passes Theme a missing table.
        this.theme = COLORS.containsKey(theme) ? theme : LIGHT;
    }

    public String getTheme() {
        return theme;
    }

    public boolean isKnownTheme(String name) {
        return COLORS.containsKey(name);
    }

    /** True when the platform's own colours are used. */
    public boolean isNativeTheme() {
        return LIGHT.equals(theme);
    }

    /**
     * Makes the theme's colours available to the widgets created on the display.
     */
    public void apply(Display display) {
        // Theme.use also clears its Color cache, so apply must run again after each setTheme.
        Theme.use(display, COLORS.get(theme));
    }
}
