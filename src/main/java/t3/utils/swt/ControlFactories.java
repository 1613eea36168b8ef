/*
 * Each constant builds one kind of control in the given parent with fixed style bits, and the
 * class also makes greyed copies of images.
 */
package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;

/**
 * Creates the common controls with the styles used throughout the application.
 */
public enum ControlFactories {
    TEXT {
        @Override
        public Control create(Composite parent) {
            return new Text(parent, SWT.BORDER | SWT.SINGLE);
        }
    },
    TOOL_BAR {
        @Override
        public Control create(Composite parent) {
            return new ToolBar(parent, SWT.FLAT | SWT.RIGHT);
        }
    },
    COMBO {
        @Override
        public Control create(Composite parent) {
            return new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
        }
    },
    TREE {
        @Override
        public Control create(Composite parent) {
            // MULTI allows several rows to be selected, and FULL_SELECTION highlights the whole
            // row rather than one cell.
            return new Tree(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        }
    };

    /** The settings tree of the Preferences dialog. */
    public static final ControlFactories UI_CONTROL_FACTORY = TREE;

    /**
     * Each constant supplies its own body; the new control is a child of parent and is disposed
     * with it.
     */
    public abstract Control create(Composite parent);

    /**
     * A greyed copy of the image, for items that cannot be used.
     */
    public static Image disabledImage(Image image) {
        // Display.getCurrent() is null off the UI thread, so this is meant to be called there; the
        // result is a new Image that the caller must dispose.
        return new Image(Display.getCurrent(), image, SWT.IMAGE_DISABLE);
    }
}
