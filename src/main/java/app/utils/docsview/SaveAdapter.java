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
        // saveChanges.
        controller.finishEditing();
        controller.saveChanges();
    }
}
