/*
 * Selection listener that, on each widget selection, has the controller run the current query
 * again through refreshQuery.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshQueryAdapter extends SelectionAdapter {

    final DocumentController controller;
    final DocumentsTab owner;

    RefreshQueryAdapter(DocumentsTab owner, final DocumentController controller) {
        this.owner = owner;
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.refreshQuery();
    }
}
