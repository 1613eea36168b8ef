/*
 * Caches one SWT image per IconName in an EnumMap and creates it on the first request. getImage is
 * synchronized, so concurrent callers share one image per name. load simply delegates to it.
 */
package t3.utils.gui.icons;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Loads icons once per name and keeps them for the life of the display. The build has no image
 * files, so every icon is a blank (transparent) 16x16 placeholder made in code.
 */
public final class IconLoader {

    private static final int SIZE = 16;

    private static final Map<IconName, Image> images = new EnumMap<>(IconName.class);

    private IconLoader() {
    }

    /**
     * The icon's image, or null for a null name.
     */
    public static synchronized Image getImage(IconName name) {
        if (name == null) {
            return null;
        }
        Image image = images.get(name);
        // A cached image that was disposed is made again rather than returned.
        // Display.getCurrent() is the calling thread's display and is null off the UI thread.
        if (image == null || image.isDisposed()) {
            image = createPlaceholder(Display.getCurrent());
            images.put(name, image);
        }
        return image;
    }

    public static Image load(IconName name) {
        return getImage(name);
    }

    private static Image createPlaceholder(Display display) {
        PaletteData palette = new PaletteData(new RGB[] {new RGB(255, 255, 255)});
        ImageData data = new ImageData(SIZE, SIZE, 1, palette);
        // All pixels of a new 1-bit image start at index 0, so marking index 0 transparent makes
        // the whole 16x16 image see-through.
        data.transparentPixel = 0;
        return new Image(display, data);
    }
}
