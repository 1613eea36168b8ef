/*
 * Forwards every selection event of a checkbox to its CheckboxStateBinding's markChanged, so
 * toggling the box marks the bound state as changed.
 */
package t3.utils.ui.state;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckboxSelectionAdapter extends SelectionAdapter {
    final CheckboxStateBinding owner;
    
    CheckboxSelectionAdapter(CheckboxStateBinding owner) {
        this.owner = owner;
    }
    
    @Override
    public void widgetSelected(SelectionEvent event) { owner.markChanged(); }
}
