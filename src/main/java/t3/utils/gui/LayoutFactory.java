/*
 * Builds a GridLayout with the given column count and zero outer margins.
 */
package t3.utils.gui;

import org.eclipse.swt.layout.GridLayout;

/**
 * Plain grid layouts.
 */
public final class LayoutFactory {

    private LayoutFactory() {
    }

    /** Columns of their own widths, without margins. */
    public static GridLayout columns(int columns) {
        // false: each column takes its own content width instead of all matching the widest.
        GridLayout layout = new GridLayout(columns, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        return layout;
    }
}
