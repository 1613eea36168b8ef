/*
 * Each kind pairs an SWT system icon constant with a theme colour key and a default RGB.
 * getBackgroundColor asks Theme for the colour by key and passes the RGB along. getImage returns
 * the display's shared system image, which belongs to the display and must not be disposed by
 * callers.
 */
package t3.utils.gui.preferences;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;

/**
 * The kinds of notice shown on licence cards and info headers: an icon and a background colour.
 */
public enum LicenseIcons {
    INFO(SWT.ICON_INFORMATION, "notice-info-background", new RGB(222, 236, 252)),
    WARNING(SWT.ICON_WARNING, "notice-warning-background", new RGB(255, 243, 205)),
    ERROR(SWT.ICON_ERROR, "notice-error-background", new RGB(252, 222, 222));

    private final int systemImage;
    private final String colorKey;
    private final RGB rgb;

    LicenseIcons(int systemImage, String colorKey, RGB rgb) {
        this.systemImage = systemImage;
        this.colorKey = colorKey;
        this.rgb = rgb;
    }

    public Color getBackgroundColor() {
        return Theme.getColor(colorKey, rgb);
    }

    public Image getImage() {
        return Display.getDefault().getSystemImage(systemImage);
    }
}
