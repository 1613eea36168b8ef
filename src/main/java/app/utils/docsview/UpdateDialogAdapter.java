/*
 * Selection listener that opens the controller's update dialog with false, the same argument the
 * collection update menu action passes.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class UpdateDialogAdapter extends SelectionAdapter {
    final DocumentController controller;

    UpdateDialogAdapter(DocumentController controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.openUpdateDialog(false);
    }
}
