/*
 * Pairs a display name with a supplier of another page's scheme. getScheme calls the supplier on
 * every call, so it returns that page's current colours, not those at construction.
 */
package t3.utils.gui.dialogs.preferences.pages.colors;

import java.util.function.Supplier;

/**
 * Another page's scheme that a colour page can copy, read when it is copied.
 */
public class ColorSchemeSource {
    final String name;
    final Supplier<ColorScheme> scheme;

    public ColorSchemeSource(String name, Supplier<ColorScheme> scheme) {
        this.name = name;
        this.scheme = scheme;
    }

    public String getName() {
        return name;
    }

    public ColorScheme getScheme() {
        return scheme.get();
    }
}
