package t3.utils.gui;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * The application's shared fonts, derived from the system font and kept in a registry by key
 * (see ResourceKeys).
 */
public final class FontUtils {

    private FontUtils() {
    }

    /**
     * Registers the shared fonts. Must run on the UI thread after the display exists.
     */
    public static void loadFonts() {
        FontRegistry registry = JFaceResources.getFontRegistry();
        FontData base = Display.getCurrent().getSystemFont().getFontData()[0];
        registry.put(ResourceKeys.DIALOG_TITLE_MAIN_FONT, derive(base, 4, SWT.BOLD));
        registry.put(ResourceKeys.DIALOG_TITLE_DESCRIPTION_FONT, derive(base, 0, SWT.NORMAL));
        registry.put(ResourceKeys.PREFERENCES_USER_PROFILE_SUBTITLE, derive(base, -1, SWT.NORMAL));
    }

    /**
     * The font registered under the key; the system font when none is registered.
     */
    public static Font get(String key, Display display) {
        FontRegistry registry = JFaceResources.getFontRegistry();
        return registry.hasValueFor(key) ? registry.get(key) : display.getSystemFont();
    }

    private static FontData[] derive(FontData base, int extraHeight, int style) {
        return new FontData[] {new FontData(base.getName(), Math.max(1, base.getHeight() + extraHeight), style)};
    }
}
