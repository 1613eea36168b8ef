/*
 * Builds a GridLayout that starts with zero margins; grid() and create() restore SWT's margins,
 * and compactGrid also removes spacing.
 */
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
        // A plain GridLayout has margins of 5; setting them to 0 lets nested composites line up
        // with their parents' edges.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
    }

    public static GridLayoutBuilder gridLayout() {
        return new GridLayoutBuilder();
    }

    /** A grid with SWT's margins and spacing. */
    public static GridLayoutBuilder grid() {
        GridLayoutBuilder builder = new GridLayoutBuilder();
        // A fresh GridLayout is made only to read SWT's default margins back into the builder.
        GridLayout defaults = new GridLayout();
        builder.layout.marginWidth = defaults.marginWidth;
        builder.layout.marginHeight = defaults.marginHeight;
        return builder;
    }

    public static GridLayoutBuilder create() {
        return grid();
    }

    /** A grid without margins or spacing, for composites nested in others. */
    public static GridLayoutBuilder compactGrid() {
        // spacing(0, 0) clears the gaps between cells, and the constructor has already cleared the
        // margins.
        return new GridLayoutBuilder().spacing(0, 0);
    }

    /** A grid without margins, for a row (or column) of controls. */
    public static GridLayoutBuilder rowGrid() {
        return new GridLayoutBuilder();
    }

    public GridLayoutBuilder numColumns(int columns) {
        layout.numColumns = columns;
        return this;
    }

    public GridLayoutBuilder columns(int columns) {
        return numColumns(columns);
    }

    public GridLayoutBuilder equalWidth(boolean equal) {
        layout.makeColumnsEqualWidth = equal;
        return this;
    }

    public GridLayoutBuilder margins(int width, int height) {
        layout.marginWidth = width;
        layout.marginHeight = height;
        return this;
    }

    /** Margins added on each side, on top of margins(width, height). */
    public GridLayoutBuilder padding(int left, int right, int top, int bottom) {
        return margins(left, top, right, bottom);
    }

    /**
     * Unlike LayoutBuilder, marginWidth and marginHeight are kept and added: after grid(),
     * margins(10, 0, 10, 0) leaves a left edge of 5 + 10 = 15 pixels, while after gridLayout() it
     * is 10.
     */
    public GridLayoutBuilder margins(int left, int top, int right, int bottom) {
        layout.marginLeft = left;
        layout.marginTop = top;
        layout.marginRight = right;
        layout.marginBottom = bottom;
        return this;
    }

    /** SWT.DEFAULT (-1) keeps the current spacing in that direction. */
    public GridLayoutBuilder spacing(int horizontal, int vertical) {
        // The check lets a caller change one direction only, for example spacing(SWT.DEFAULT, 0)
        // for no vertical gap.
        if (horizontal != SWT.DEFAULT) {
            layout.horizontalSpacing = horizontal;
        }
        if (vertical != SWT.DEFAULT) {
            layout.verticalSpacing = vertical;
        }
        return this;
    }

    public GridLayout toLayout() {
        // The builder hands out its own GridLayout, so later builder calls still change a layout
        // already set on a composite.
        return layout;
    }

    public GridLayout build() {
        return layout;
    }
}
