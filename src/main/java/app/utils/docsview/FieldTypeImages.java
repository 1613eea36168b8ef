/*
 * Draws one 12×12 icon per FieldType on first request: a 10×10 square, inset by one pixel, filled
 * with the family colour that colourOf picks. The icon is then kept in a static map that all
 * callers share under the class lock.
 */
package app.utils.docsview;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import app.utils.document.FieldType;
import t3.utils.gui.ColorFactory;

/**
 * Small icons of the field types. The build has no image files, so each icon is a square in the
 * colour of its type's family (text, number, date, container, other), made once per type and kept.
 */
public final class FieldTypeImages {

    /**
     * Never emptied, so an entry lives until someone disposes its Image, and it is then redrawn on
     * the next call.
     */
    private static final Map<FieldType, Image> images = new EnumMap<>(FieldType.class);

    private FieldTypeImages() {
    }

    public static synchronized Image getImage(FieldType type) {
        if (type == null) {
            return null;
        }
        Image image = images.get(type);
        // An image disposed elsewhere is replaced rather than handed out dead.
        if (image == null || image.isDisposed()) {
            RGB rgb = colourOf(type);
            // Display.getCurrent() is null off the SWT UI thread, so the first call for each type
            // must run on that thread.
            image = new Image(Display.getCurrent(), 12, 12);
            GC gc = new GC(image);
            gc.setBackground(ColorFactory.getColor(rgb.red, rgb.green, rgb.blue));
            gc.fillRectangle(1, 1, 10, 10);
            // The GC is released at once; the pixels stay in the image.
            gc.dispose();
            images.put(type, image);
        }
        return image;
    }

    private static RGB colourOf(FieldType type) {
        switch (type) {
            case STRING:
            case SYMBOL:
                return new RGB(70, 140, 70);
            case NUMBER:
            case NUMBER_INT:
            case NUMBER_LONG:
            case NUMBER_DECIMAL:
                return new RGB(60, 100, 200);
            case DATE:
            case TIMESTAMP:
                return new RGB(200, 120, 40);
            case OBJECT:
            case DOCUMENT:
            case ARRAY:
                return new RGB(130, 80, 160);
            default:
                return new RGB(128, 128, 128);
        }
    }
}
