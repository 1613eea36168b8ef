/*
 * Configures the wizard dialog from the constructor's flags and changes two behaviours. Next goes
 * to the wizard first and advances only when the wizard's nextPressed returns true. The button bar
 * is reordered after the base class has built it.
 */
package t3.dataman.mongodb.app;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.swt.widgets.Shell;

import t3.dataman.gui.activation.ActivationWizard;
import t3.utils.gui.wizard.LoginDialog;
import t3.utils.gui.wizard.PageSize;

/**
 * The dialog that hosts the activation wizard. Its pages may take Next over (an activation code
 * is checked before the wizard moves on), and each page is refreshed when shown.
 */
class ActivationDialog extends LoginDialog {
    private final ActivationWizard wizard;
    private final boolean windowsButtonOrder;

    /**
     * @param windowsButtonOrder Finish before Cancel, as on Windows
     * @param resizable          whether the user may resize the dialog
     * @param helpAvailable      whether the dialog shows a help button
     * @param pageListener       told of every page change
     */
    ActivationDialog(Shell parentShell, ActivationWizard wizard, PageSize pageSize, boolean windowsButtonOrder,
            boolean resizable, boolean helpAvailable, IPageChangedListener pageListener) {
        super(parentShell, wizard, pageSize);
        this.wizard = wizard;
        this.windowsButtonOrder = windowsButtonOrder;
        setHelpAvailable(helpAvailable);
        if (!resizable) {
            // Clears only the RESIZE bit and keeps every other style flag the base dialog set; it
            // must run before the shell is created to take effect.
            setShellStyle(getShellStyle() & ~org.eclipse.swt.SWT.RESIZE);
        }
        addPageChangedListener(pageListener);
    }

    @Override
    protected void nextPressed() {
        // The wizard decides for the current page; false keeps the dialog on that page, so no page
        // change is fired.
        if (wizard.nextPressed(getCurrentPage())) {
            super.nextPressed();
        }
    }

    @Override
    protected void createButtonsForButtonBar(org.eclipse.swt.widgets.Composite parent) {
        // The buttons must exist before getButton can find them, so the base class builds the bar
        // first; moveAbove then places Finish ahead of Cancel.
        super.createButtonsForButtonBar(parent);
        if (windowsButtonOrder) {
            getButton(IDialogConstants.FINISH_ID).moveAbove(getButton(IDialogConstants.CANCEL_ID));
        }
    }
}
