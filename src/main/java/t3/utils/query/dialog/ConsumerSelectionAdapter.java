/*
 * Bridges SWT widget selection to a Consumer callback, calling it with null on each selection so
 * the handler receives no event data.
 */
package t3.utils.query.dialog;

import java.util.function.Consumer;

import app.resource.UserRef;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConsumerSelectionAdapter extends SelectionAdapter {

	final Consumer callback;
	final UserRef owner;

	ConsumerSelectionAdapter(UserRef owner, Consumer callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		callback.accept(null);
	}

}
