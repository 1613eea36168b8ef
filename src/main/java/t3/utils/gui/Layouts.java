/*
 * Returns a JFace GridLayoutFactory grid with the given column count; fillDefaults gives zero
 * margins.
 */
package t3.utils.gui;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.widgets.Layout;

/**
 * Plain layouts.
 */
public final class Layouts {

    private Layouts() {
    }

    /**
     * A grid of the given columns without margins.
     */
    public static Layout grid(int columns) {
        return GridLayoutFactory.fillDefaults().numColumns(columns).create();
    }
}
