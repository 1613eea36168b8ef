/*
 * Forwards presses of the JSON tool bar button to the owning explain view, which checks feature
 * access and shows the current document.
 */
package t3.utils.explain.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * JSON document view listener 
 *
 */
class JsonViewListener extends SelectionAdapter {
    final ExplainView view;

    JsonViewListener(ExplainView view) {
        this.view = view;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        this.view.onViewJson();                    
    }
}
