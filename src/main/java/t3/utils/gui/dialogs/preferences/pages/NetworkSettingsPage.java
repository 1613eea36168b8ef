package t3.utils.gui.dialogs.preferences.pages;

import org.eclipse.swt.widgets.Composite;

/**
 * The Network page of Advanced settings; its proxy settings come with the proxy issue.
 */
public class NetworkSettingsPage extends SimpleSettingsPage {

    public NetworkSettingsPage(Composite parent) {
        super(parent, "Network settings of the connections to MongoDB servers and to the license and update servers.");
    }
}
