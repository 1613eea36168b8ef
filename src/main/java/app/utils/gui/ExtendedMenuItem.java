/*
 * A plain SWT MenuItem that may be subclassed.
 */
package app.utils.gui;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A menu item that code may subclass and hand to the shortcut binder like any other.
 */
public class ExtendedMenuItem extends MenuItem {

	public ExtendedMenuItem(Menu parent, int style) {
		super(parent, style);
	}

	/**
	 * SWT's checkSubclass throws for subclasses outside its own packages; the empty override lets
	 * this class be created.
	 */
	@Override
	protected void checkSubclass() {
		// subclassing is allowed: this adds no native behaviour
	}
}
