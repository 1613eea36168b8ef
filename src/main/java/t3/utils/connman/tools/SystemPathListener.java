/*
 * Disables the custom path field and browse button when the system-PATH radio option is selected.
 */
package t3.utils.connman.tools;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SystemPathListener extends SelectionAdapter {
    
    final ToolPanel owner;
    
    SystemPathListener(ToolPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setCustomPathEnabled(false);
    }

}
