/*
 * Forwards every mouse double-click to the owning ItemOpener's open method, whatever button or
 * position produced it.
 */
package t3.utils.query.dialog;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickListener extends MouseAdapter {
	final ItemOpener owner;

	DoubleClickListener(ItemOpener owner) {
		this.owner = owner;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		owner.open();
	}
}
