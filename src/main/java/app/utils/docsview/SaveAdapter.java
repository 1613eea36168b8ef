package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveAdapter extends SelectionAdapter {

    final DocumentController controller;

    SaveAdapter(final DocumentController controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Editing is finished before saving so that changes still held in an editor reach
        // saveChanges. A Save waits for a running query, as Edit document does: the page it compares with
        // is being read.
        controller.finishEditing();
        if (!controller.isOperationBlocked("Save")) {
            controller.saveChanges();
        }
    }
}
