/*
 * SWT selection listener that, on each widget selection, asks the controller to copy the current
 * selection as a NodeKind.FIELD.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CopyFieldAdapter extends SelectionAdapter {

    final DocumentController controller;

    CopyFieldAdapter(final DocumentController controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.copy(NodeKind.FIELD);
    }
}
