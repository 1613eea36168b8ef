/*
 * Shows a popup next to the info button beside a disabled bundled-tool option. The popup explains
 * that bundled tools exist only in some editions, naming the product through AccessChecker.
 */
package t3.utils.connman.tools;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.AccessChecker;
import t3.utils.gui.InfoPopup;

class InfoToolListener extends SelectionAdapter {

    final Composite parent;
    final ToolBar toolBar;
    final ToolPanel owner;

    InfoToolListener(ToolPanel owner, Composite parent, ToolBar toolBar) {
        this.owner = owner;
        this.parent = parent;
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The popup is created on the shell of the button panel and anchored to the toolbar that
        // holds the info button.
        Shell toolTipShell = InfoPopup.create(parent.getShell(),
                "This option is only available in versions of "
                + AccessChecker.getName() + " with bundled mongo tools.",
                200, 200, toolBar);
        // The popup is made visible and focused only after creation.
        toolTipShell.setVisible(true);
        toolTipShell.setFocus();
    }
}
