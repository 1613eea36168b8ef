/*
 * Fills a menu when it is shown: with exactly one item it populates only the owner's default item,
 * otherwise it asks the owner to populate all entries.
 */
package t3.utils.query.dialog;

import java.util.List;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

class MenuShownListener extends MenuAdapter {
	final MaskingTechniqueLabelProvider owner;
	final List items;
	final Menu menu;

	MenuShownListener(MaskingTechniqueLabelProvider owner, List items, Menu menu) {
		this.owner = owner;
		this.items = items;
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		if (items.size() == 1) {
			owner.populateItem(menu, owner.defaultItem);
		} else {
			owner.populateAll(menu);
		}
	}
}
