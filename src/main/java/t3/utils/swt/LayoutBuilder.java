/*
 * Each static factory wraps a fresh GridLayout in a Layout, either with SWT's defaults or without
 * margins, and the chain of Layout calls changes that layout until build or create returns it.
 */
package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;

/**
 * Fluent construction of GridLayout: {@code LayoutBuilder.create().columns(2).margins(5, 5).build()}.
 */
public final class LayoutBuilder {

    private LayoutBuilder() {
    }

    /** SWT's defaults: one column, 5 pixel margins and spacing. */
    public static Layout create() {
        return new Layout(new GridLayout());
    }

    public static Layout builder() {
        return create();
    }

    public static Layout defaults() {
        return create();
    }

    public static Layout swtDefaults() {
        return create();
    }

    /** No margins, SWT's spacing. */
    public static Layout fillDefaults() {
        GridLayout layout = new GridLayout();
        // Only the uniform margins are cleared; horizontalSpacing and verticalSpacing keep SWT's
        // defaults.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        return new Layout(layout);
    }

    /**
     * The GridLayout under construction; each call changes it and returns this.
     */
    public static final class Layout {
        private final GridLayout layout;

        private Layout(GridLayout layout) {
            this.layout = layout;
        }

        public Layout numColumns(int columns) {
            layout.numColumns = columns;
            return this;
        }

        public Layout columns(int columns) {
            return numColumns(columns);
        }

        public Layout equalWidth(boolean equal) {
            layout.makeColumnsEqualWidth = equal;
            return this;
        }

        public Layout margins(int width, int height) {
            layout.marginWidth = width;
            layout.marginHeight = height;
            return this;
        }

        /** Margins per side, in place of the uniform ones. */
        public Layout margins(int left, int top, int right, int bottom) {
            // GridLayout adds marginWidth to marginLeft and marginRight, and marginHeight to
            // marginTop and marginBottom, so the uniform margins are cleared first: margins(5, 5)
            // then margins(10, 0, 10, 0) gives a left edge of 10, not 15.
            margins(0, 0);
            return extendedMargins(left, right, top, bottom);
        }

        public Layout margin(int width, int height) {
            return margins(width, height);
        }

        /** Margins added on each side, on top of margins(width, height). */
        public Layout extendedMargins(int left, int right, int top, int bottom) {
            layout.marginLeft = left;
            layout.marginRight = right;
            layout.marginTop = top;
            layout.marginBottom = bottom;
            return this;
        }

        public Layout padding(int left, int right, int top, int bottom) {
            return extendedMargins(left, right, top, bottom);
        }

        /** SWT.DEFAULT (-1) keeps the current spacing in that direction. */
        public Layout spacing(int horizontal, int vertical) {
            // The check lets a caller keep one direction and change the other, for example
            // spacing(0, SWT.DEFAULT).
            if (horizontal != SWT.DEFAULT) {
                layout.horizontalSpacing = horizontal;
            }
            if (vertical != SWT.DEFAULT) {
                layout.verticalSpacing = vertical;
            }
            return this;
        }

        public GridLayout build() {
            // The same GridLayout is returned by build and create, so changes made afterwards
            // reach it too.
            return layout;
        }

        public GridLayout create() {
            return layout;
        }
    }
}
