/*
 * Handles a click in a license panel's description text by passing the Link widget itself to
 * UiThread.followLink.
 */
package t3.utils.gui.license;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Link;

import t3.utils.swt.UiThread;

class LinkOpenListener extends SelectionAdapter {
    final LicensePanel panel;
    final Link link;

    LinkOpenListener(LicensePanel panel, Link link) {
        this.panel = panel;
        this.link = link;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        UiThread.followLink(link);
    }
}
