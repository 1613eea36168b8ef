package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.action.MaskableField;

/**
 * This class executes the field action of the tab view when a selection event occurs.
 */
class NavigateListener extends SelectionAdapter {

    final MaskingTabView owner;

    NavigateListener(MaskingTabView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Every selection executes the shared MaskableField instance through the tab view's
        // command handler, whichever item was chosen.
        owner.commandHandler.execute(MaskableField.INSTANCE);
    }
}
