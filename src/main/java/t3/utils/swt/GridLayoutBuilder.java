package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;

/**
 * Fluent GridLayout for static import: {@code gridLayout().numColumns(2).margins(30, 20, 30, 0).toLayout()}.
 * It starts without margins.
 */
public final class GridLayoutBuilder {
    private final GridLayout layout = new GridLayout();

    private GridLayoutBuilder() {
        layout.marginWidth = 0;
        layout.marginHeight = 0;
    }

    public static GridLayoutBuilder gridLayout() {
        return new GridLayoutBuilder();
    }

    public GridLayoutBuilder numColumns(int columns) {
        layout.numColumns = columns;
        return this;
    }

    public GridLayoutBuilder margins(int left, int top, int right, int bottom) {
        layout.marginLeft = left;
        layout.marginTop = top;
        layout.marginRight = right;
        layout.marginBottom = bottom;
        return this;
    }

    /** SWT.DEFAULT (-1) keeps the current spacing in that direction. */
    public GridLayoutBuilder spacing(int horizontal, int vertical) {
        if (horizontal != SWT.DEFAULT) {
            layout.horizontalSpacing = horizontal;
        }
        if (vertical != SWT.DEFAULT) {
            layout.verticalSpacing = vertical;
        }
        return this;
    }

    public GridLayout toLayout() {
        return layout;
    }
}
