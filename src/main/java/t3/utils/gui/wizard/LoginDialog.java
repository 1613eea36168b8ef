/*
 * Stores an optional size and location and hands them over when the dialog's shell is first sized
 * and placed; either one left unset uses the base class's own computation.
 */
package t3.utils.gui.wizard;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * A wizard dialog opened at a size and place set before open().
 */
public class LoginDialog extends WizardDialog {
    private final PageSize pageSize;
    private Point size;
    private Point location;

    public LoginDialog(Shell parentShell, IWizard wizard, PageSize pageSize) {
        super(parentShell, wizard);
        this.pageSize = pageSize;
    }

    public void setSize(int width, int height) {
        size = new Point(width, height);
    }

    public void setLocation(int x, int y) {
        location = new Point(x, y);
    }

    @Override
    protected Point getInitialSize() {
        // The stored size wins only with PageSize.NONE: setSize(600, 400) then gives a 600 by 400
        // shell, while a null pageSize ignores it.
        return size != null && pageSize == PageSize.NONE ? size : super.getInitialSize();
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        return location != null ? location : super.getInitialLocation(initialSize);
    }
}
