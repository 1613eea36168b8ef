/*
 * A push-style MenuItem subclass. SWT normally rejects subclasses of its widgets, and the empty
 * checkSubclass allows this one.
 */
package t3.utils.gui;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The menu item that sets or removes a resource's read-only lock.
 */
public class ReadOnlyMenuItem extends MenuItem {

    public ReadOnlyMenuItem(Menu menu, int style) {
        super(menu, style | org.eclipse.swt.SWT.PUSH);
    }

    @Override
    protected void checkSubclass() {
    }
}
