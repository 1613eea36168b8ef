/*
 * Keeps a list of choices and a callback; populateAll rebuilds a menu with one push item per
 * choice, and selecting an item passes that choice to the callback.
 */
package t3.utils.query.dialog;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Fills a drop-down menu with one item for each choice; choosing one hands it to the callback.
 */
class MaskingTechniqueLabelProvider {
	final Object defaultItem;
	final List items;
	final Consumer callback;

	MaskingTechniqueLabelProvider(List items, Consumer callback) {
		this.items = items;
		// The first choice, or null for an empty list.
		this.defaultItem = items.isEmpty() ? null : items.get(0);
		this.callback = callback;
	}

	void populateItem(Menu menu, Object item) {
		MenuItem mi = new MenuItem(menu, SWT.PUSH);
		// String.valueOf shows a null choice as the text null rather than failing.
		mi.setText(String.valueOf(item));
		mi.addSelectionListener(new ConsumerSelectionAdapter(null, x -> callback.accept(item)));
	}

	void populateAll(Menu menu) {
		// Disposing the old items first lets populateAll be called again without duplicating
		// entries.
		for (MenuItem mi : menu.getItems()) {
			mi.dispose();
		}
		items.forEach(item -> populateItem(menu, item));
	}
}
