/*
 * When the browser reports that the page has finished loading, builds one script from the tab's
 * title, subtitle, recent connections, achievements, license and highlights builders. It then asks
 * the tab to evaluate that script on the UI thread. The tab holds all page state, and this
 * listener only decides when the first full update is sent.
 */
package t3.dataman.gui.quickstart;

import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * Sends the page data once the page has finished loading.
 */
class PageLoadListener implements ProgressListener {
    final QuickstartTab tab;

    PageLoadListener(QuickstartTab tab) {
        this.tab = tab;
    }

    public void changed(ProgressEvent event) { }
    public void completed(ProgressEvent event) {
        if (tab.isDisposed()) {
            return;
        }
        Display display = tab.getDisplay();
        if (display.isDisposed()) {
            return;
        }
        StringBuilder script = new StringBuilder();
        tab.appendTitle(script);
        tab.appendSubtitle(script);
        tab.appendRecentConnections(script);
        tab.appendAchievements(script);
        tab.appendLicense(script);
        tab.appendHighlights(script);

        Logger.debug(script.toString());

        display.asyncExec(() -> {
            if (tab.isPageLoaded()) {
                tab.runScript(script.toString());
            }
        });
    }
}
