/*
 * A static colour table that ThemeManager.apply fills through use(); lookups turn the stored RGB
 * values into SWT Colors on the theme's display and cache one Color per RGB until the next use()
 * call. Every method that reads the table or cache is synchronized.
 */
package t3.utils.gui.theming;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * The colours of the current theme by key ("text", "alternate-background", ...). A key the theme
 * does not set gives the caller's fallback.
 */
public final class Theme {

    /**
     * Empty until use() runs, so every lookup returns its fallback.
     */
    private static Map<String, RGB> colors = Map.of();
    private static final Map<RGB, Color> cache = new HashMap<>();
    private static Display display;

    private Theme() {
    }

    static synchronized void use(Display themeDisplay, Map<String, RGB> themeColors) {
        display = themeDisplay;
        colors = themeColors;
        // Clearing the cache makes later lookups create their Colors on the new display.
        cache.clear();
    }

    /** The theme's colour, or the display's default foreground when the theme has none. */
    public static Color getColor(String key) {
        return getColor(key, currentDisplay().getSystemColor(org.eclipse.swt.SWT.COLOR_WIDGET_FOREGROUND));
    }

    public static synchronized Color getColor(String key, Color fallback) {
        RGB rgb = colors.get(key);
        return rgb == null ? fallback : toColor(rgb);
    }

    public static synchronized Color getColor(String key, RGB fallback) {
        RGB rgb = colors.get(key);
        // Unlike the Color overload, the RGB fallback is also turned into a cached Color.
        return toColor(rgb == null ? fallback : rgb);
    }

    public static Color getColorOrRgb(String key, RGB fallback) {
        return getColor(key, fallback);
    }

    public static Color getColorOrDefault(String key, Color fallback) {
        return getColor(key, fallback);
    }

    public static Color getThemedColor(String key, Color fallback) {
        return getColor(key, fallback);
    }

    private static Color toColor(RGB rgb) {
        return cache.computeIfAbsent(rgb, value -> new Color(currentDisplay(), value));
    }

    private static Display currentDisplay() {
        // An unset or disposed theme display falls back to the calling thread's display.
        return display != null && !display.isDisposed() ? display : Display.getCurrent();
    }
}
