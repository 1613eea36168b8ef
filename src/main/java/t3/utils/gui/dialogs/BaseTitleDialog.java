/*
 * A JFace dialog base that stores its bounds in a per-prefix section of one static, in-memory
 * DialogSettings, so sizes and positions last only while the application runs. getInitialSize
 * prefers a remembered size, then a size set by a subclass, then the JFace computed size.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the application's dialogs that draw their own title area. The dialog remembers its
 * size and position for the run under its settings prefix, and may be resizable.
 */
public abstract class BaseTitleDialog extends Dialog {

    /**
     * Static and never saved to a file. It is shared by all subclasses, which are kept apart only
     * by section name.
     */
    private static final IDialogSettings settings = new DialogSettings("dialogs");

    private final String settingsPrefix;
    private final boolean resizable;

    protected BaseTitleDialog(Shell parentShell, String settingsPrefix, boolean resizable) {
        super(parentShell);
        this.settingsPrefix = settingsPrefix;
        this.resizable = resizable;
    }

    private Point initialSize;

    /** The size the dialog opens with when it has no remembered size. */
    protected void setInitialSize(int width, int height) {
        initialSize = new Point(width, height);
    }

    @Override
    protected Point getInitialSize() {
        Point size = super.getInitialSize();
        // Once JFace has stored a width under this prefix, the stored bounds win. For example,
        // after the first close, a later setInitialSize(600, 400) no longer applies.
        if (initialSize == null || getDialogBoundsSettings().get("DIALOG_WIDTH") != null) {
            return size;
        }
        return initialSize;
    }

    @Override
    protected boolean isResizable() {
        return resizable;
    }

    @Override
    protected IDialogSettings getDialogBoundsSettings() {
        IDialogSettings section = settings.getSection(settingsPrefix);
        // Creates the section on first use, so each prefix gets exactly one section.
        return section != null ? section : settings.addNewSection(settingsPrefix);
    }
}
