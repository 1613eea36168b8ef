package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

/**
 * Fluent construction of GridData: {@code GridDataBuilder.create().grab(true, false).build()} or,
 * statically imported, {@code gridData().grab(true, false).toLayoutData()}.
 */
public final class GridDataBuilder {

    private GridDataBuilder() {
    }

    /** SWT's defaults: aligned to the start and centred, grabbing nothing. */
    public static Data create() {
        return new Data(new GridData());
    }

    public static Data swtDefaults() {
        return create();
    }

    /** Filling the cell: the activation pages, its only users, grab space to fill it. */
    public static Data builder() {
        return create();
    }

    /** Filling the cell in both directions; the caller says what it grabs and hints. */
    public static Data data() {
        return fill();
    }

    public static Data hintedData() {
        return fill();
    }

    public static Data gridData() {
        return fill();
    }

    /** Filling the cell in both directions. */
    public static Data fill() {
        return new Data(new GridData(SWT.FILL, SWT.FILL, false, false));
    }

    public static Data createFilled() {
        return fill();
    }

    public static Data fillDefaults() {
        return fill();
    }

    /**
     * The GridData under construction; each call changes it and returns this.
     */
    public static final class Data {
        private final GridData data;

        private Data(GridData data) {
            this.data = data;
        }

        public Data align(int horizontal, int vertical) {
            data.horizontalAlignment = horizontal;
            data.verticalAlignment = vertical;
            return this;
        }

        /** Grabs the excess space in the directions given, and fills it. */
        public Data grab(boolean horizontal, boolean vertical) {
            data.grabExcessHorizontalSpace = horizontal;
            data.grabExcessVerticalSpace = vertical;
            if (horizontal) {
                data.horizontalAlignment = SWT.FILL;
            }
            if (vertical) {
                data.verticalAlignment = SWT.FILL;
            }
            return this;
        }

        public Data span(int horizontal, int vertical) {
            data.horizontalSpan = horizontal;
            data.verticalSpan = vertical;
            return this;
        }

        public Data indent(int horizontal, int vertical) {
            data.horizontalIndent = horizontal;
            data.verticalIndent = vertical;
            return this;
        }

        public Data hint(int width, int height) {
            data.widthHint = width;
            data.heightHint = height;
            return this;
        }

        /** The alignments (its one caller, ScriptSourceDialog, passes SWT.FILL, SWT.FILL as 4, 4). */
        public Data sizeHint(int horizontal, int vertical) {
            return align(horizontal, vertical);
        }

        public Data size(int width, int height) {
            return hint(width, height);
        }

        public GridData build() {
            return data;
        }

        public GridData create() {
            return data;
        }

        public GridData toLayoutData() {
            return data;
        }
    }
}
