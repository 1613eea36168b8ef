package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab.action.ToggleAction;

/**
 * This class executes the toggle action of the toolbar when a selection event occurs.
 */
class ToggleMaskingListener extends SelectionAdapter {

    final MaskingTabView owner;

    ToggleMaskingListener(MaskingTabView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Selection never changes the model directly; the shared ToggleAction instance is passed
        // to the toolbar's command handler.
        owner.commandHandler.execute(ToggleAction.INSTANCE);
    }
}
