package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Each widget selection reads the selected document again from the server.
 */
class ReloadAdapter extends SelectionAdapter {

    final DocumentController controller;

    ReloadAdapter(DocumentController controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.refreshDocument();
    }
}
