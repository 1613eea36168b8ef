/*
 * Forwards a click on a license panel's toolbar button to the card's action, passing the panel so
 * the action can reach its shell.
 */
package t3.utils.gui.license;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LicenseActionListener extends SelectionAdapter {
    final LicensePanel panel;

    LicenseActionListener(LicensePanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        panel.card.action.action.accept(panel);
    }
}
