/*
 * Makes the browser visible again whenever the control it listens to reports a resize.
 * QuickstartTab registers it on the browser itself, reversing ResizeHideBrowser on Windows.
 */
package t3.dataman.gui.quickstart;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

/**
 * Show the browser again once it's been resized, on windows
 */
class ResizeShowBrowser extends ControlAdapter {
    final QuickstartTab tab;
    final Browser browser;
    ResizeShowBrowser(QuickstartTab tab, Browser browser) {
        this.tab = tab;
        this.browser = browser;
    }
    public void controlResized(ControlEvent event) {
        browser.setVisible(true);
    }
}
