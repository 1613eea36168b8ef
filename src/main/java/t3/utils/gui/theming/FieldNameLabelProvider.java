/*
 * A singleton answering true to both styling questions and building a one-rule CSS string from the
 * Theme colour table.
 */
package t3.utils.gui.theming;

import org.eclipse.swt.graphics.Color;

/**
 * How the program's browser pages are styled: the theme's CSS that they get, whether the
 * platform's own styles are added and whether a page stays hidden until its scripts have run.
 */
public enum FieldNameLabelProvider {
    INSTANCE;

    public boolean isBrowserHiddenUntilLoaded() {
        return true;
    }

    public boolean isOsStylingEnabled() {
        return true;
    }

    /** CSS with the current theme's page colours. */
    public String getStyling() {
        return "body { background: " + css("quickstart-background", "#ffffff") + "; color: " + css("text", "#222222") + "; }";
    }

    private static String css(String key, String fallback) {
        Color color = Theme.getColor(key, (Color) null);
        // Writes each channel as two lowercase hex digits, so RGB(220, 220, 220) becomes #dcdcdc;
        // a key the theme does not set gives the fallback, as with the light theme.
        return color == null ? fallback : String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }
}
