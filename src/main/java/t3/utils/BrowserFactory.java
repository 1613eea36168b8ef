/*
 * Creates each page's SWT browser inside the given parent, which owns it and disposes it along
 * with itself.
 */
package t3.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;

/**
 * Makes the browser widgets of the program's pages, on the platform's default engine.
 */
public final class BrowserFactory {

    private BrowserFactory() {
    }

    public static Browser create(Composite parent) {
        // SWT.NONE asks for no particular browser style.
        return new Browser(parent, SWT.NONE);
    }
}
