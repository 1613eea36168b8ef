/*
 * A settings page that passes only a fixed description to SimpleSettingsPage and adds no controls
 * of its own.
 */
package t3.utils.gui.dialogs.preferences.pages;

import org.eclipse.swt.widgets.Composite;

/**
 * The Admin Portal page, shown when the ADMIN_PORTAL feature is on.
 */
public class AdminPortalSettingsPage extends SimpleSettingsPage {

    public AdminPortalSettingsPage(Composite parent) {
        super(parent, "The Admin Portal manages your organization's licenses and seats.");
    }
}
