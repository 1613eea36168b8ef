package t3.dataman.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * This class reloads the tree composite when a selection event occurs.
 */
class ReloadListener extends SelectionAdapter {

    final MaskingTabView owner;

    ReloadListener(MaskingTabView owner) {
        this.owner = owner;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void widgetSelected(SelectionEvent e) {
        // reload does nothing once the composite is disposed, so a click after disposal has no
        // effect.
        owner.treeComposite.reload();
    }
}
