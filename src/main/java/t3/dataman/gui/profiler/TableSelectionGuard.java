/*
 * Table selection listener that vetoes an empty selection. Otherwise it enables the explain button
 * only when the first selected row holds a document, and lets the view's acceptRow decide whether
 * the selection goes ahead.
 */
package t3.dataman.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableItem;

import app.utils.document.Document2;
import t3.utils.swt.UiThread;

class TableSelectionGuard extends SelectionAdapter {

	final QueryProfilerView view;

	TableSelectionGuard(QueryProfilerView queryProfilerView) {
		view = queryProfilerView;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		TableItem items[] = view.table.getSelection();
		if (items.length <= 0) {
			// Setting doit to false refuses the selection event.
			event.doit = false;
			return;
		}

		// Only the first selected item counts; if its data is null, explain is disabled and
		// acceptRow still receives that null.
		Document2 doc = (Document2) items[0].getData();
		if (!UiThread.isDisposed(view.explainButton)) {
			view.explainButton.setEnabled(null != doc);
		}

		if (view.acceptRow(doc)) {
			event.doit = true;
		} else {
			event.doit = false;
		}
	}
}
