/*
 * Clears the owning tab view's command handler and then resets its model, each time the widget it
 * listens to reports a selection.
 */
package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetListener extends SelectionAdapter {

    final MaskingTabView owner;

    ResetListener(MaskingTabView owner) {
        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.commandHandler.clear();
        owner.model.reset();
    }
}
