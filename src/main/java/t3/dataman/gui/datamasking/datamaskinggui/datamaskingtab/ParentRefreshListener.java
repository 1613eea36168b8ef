package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * This class refreshes the owning panel when a selection event occurs.
 */
class ParentRefreshListener extends SelectionAdapter {

    final MaskingTabView owner;

    ParentRefreshListener(MaskingTabView owner) {
        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        // Every selection on the source widget refreshes the whole owning panel, whichever item
        // was chosen.
        owner.refresh();
    }
}
