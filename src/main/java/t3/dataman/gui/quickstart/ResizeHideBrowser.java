/*
 * Hides the browser whenever the control it listens to is resized. On Windows, QuickstartTab
 * registers it on itself and pairs it with ResizeShowBrowser.
 */
package t3.dataman.gui.quickstart;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

/**
 * Hide as we resize on windows
 */
class ResizeHideBrowser extends ControlAdapter {
    final QuickstartTab tab;
    final Browser browser;
    ResizeHideBrowser(QuickstartTab tab, Browser browser) {
        this.tab = tab;
        this.browser = browser;
    }
    public void controlResized(ControlEvent event) {
        browser.setVisible(false);
    }
}
