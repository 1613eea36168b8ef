/*
 * Enables the custom path field and its browse button when the custom-path radio option is
 * selected.
 */
package t3.utils.connman.tools;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CustomPathListener extends SelectionAdapter {

    final ToolPanel owner;

    CustomPathListener(ToolPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.setCustomPathEnabled(true);
    }

}
