/*
 * Intercepts page navigation in the Quickstart browser. For the three handled link kinds it
 * cancels the load and passes the link to QuickstartTab, so the page stays shown; every other
 * location loads as usual.
 */
package t3.dataman.gui.quickstart;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;

/**
 * Routes the links of the Quickstart page: three://license/manager opens the licence settings,
 * three://connections/(manager|new|clear|uuid) runs the connection action, and web links open in
 * the system's browser. The page itself stays.
 */
class LicenseSummary extends LocationAdapter {
    private static final String LICENSE = "three://license/";
    private static final String CONNECTIONS = "three://connections/";

    final QuickstartTab tab;

    LicenseSummary(QuickstartTab tab) {
        this.tab = tab;
    }

    @Override
    public void changing(LocationEvent event) {
        String location = event.location;
        if (location.startsWith(LICENSE)) {
            event.doit = false;
            tab.openPreferences(location.substring(LICENSE.length()));
        } else if (location.startsWith(CONNECTIONS)) {
            event.doit = false;
            tab.handleAction(location.substring(CONNECTIONS.length()));
        } else if (location.startsWith("http://") || location.startsWith("https://")) {
            event.doit = false;
            tab.openLink(location);
        }
    }
}
