package t3.utils.gui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Colours shared by the application, one Color per RGB value for the life of the display.
 */
public final class ColorFactory {
    private static final RGB ERROR_BACKGROUND = new RGB(255, 220, 220);
    private static final Map<RGB, Color> colors = new HashMap<>();

    private ColorFactory() {
    }

    public static synchronized Color create(int red, int green, int blue) {
        return colors.computeIfAbsent(new RGB(red, green, blue), rgb -> new Color(Display.getCurrent(), rgb));
    }

    public static Color getColor(int red, int green, int blue) {
        return create(red, green, blue);
    }

    /**
     * The colour with the amount added to each channel (lighter for a positive amount), kept
     * within 0 to 255.
     */
    public static Color derive(Color color, int amount) {
        return create(clamp(color.getRed() + amount), clamp(color.getGreen() + amount), clamp(color.getBlue() + amount));
    }

    /** The background of an input that holds an invalid value. */
    public static Color getErrorBackground() {
        return create(ERROR_BACKGROUND.red, ERROR_BACKGROUND.green, ERROR_BACKGROUND.blue);
    }

    public static Color selectionBackground() {
        return Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION);
    }

    public static Color selectionForeground() {
        return Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
