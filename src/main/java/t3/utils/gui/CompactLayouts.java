package t3.utils.gui;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Layout;

/**
 * Layouts without margins, for composites nested inside others.
 */
public final class CompactLayouts {

    private CompactLayouts() {
    }

    public static Layout withColumns(int columns) {
        GridLayout layout = new GridLayout(columns, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        return layout;
    }
}
