/*
 * Forwards each selection event of a combo to its ComboStateBinding's markChanged, so a new
 * selection marks the bound state as changed.
 */
package t3.utils.ui.state;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ComboSelectionAdapter extends SelectionAdapter {
    final ComboStateBinding owner;
    
    ComboSelectionAdapter(ComboStateBinding owner) {
        this.owner = owner;
    }
    
    @Override
    public void widgetSelected(SelectionEvent event) { owner.markChanged(); }
}
