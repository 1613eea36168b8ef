package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Each widget selection calls removeField on the results controller.
 */
class ReloadAdapter extends SelectionAdapter {

    final ResultsController controller;

    ReloadAdapter(ResultsController controller) {
        this.controller = controller;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        controller.removeField();
    }
}
