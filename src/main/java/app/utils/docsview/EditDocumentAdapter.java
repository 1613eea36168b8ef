/*
 * Handler for the Edit document control. It first commits any edit still in progress. Then, unless
 * the controller blocks "document modification", it either warns that a specific document must be
 * selected or starts editing it.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditDocumentAdapter extends SelectionAdapter {
    final DocumentController controller;

    EditDocumentAdapter(final DocumentController controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.finishEditing();
        final SelectionState state = controller.getSelectionState();
        // When the operation is blocked, nothing further happens here; no warning is shown either.
        if (!controller.isOperationBlocked("document modification")) {
            if (!state.canEditDocument()) {
                t3.utils.gui.dialogs.ErrorDialog.showWarning(controller.getShell(), "Edit", "Please select the specific document to edit.");
            } else {
                controller.editDocument();
            }
        }
    }
}
