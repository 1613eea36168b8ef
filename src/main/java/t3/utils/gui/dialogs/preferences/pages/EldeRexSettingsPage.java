/*
 * Describes Team Sharing on a page that adds no controls and stores nothing, since
 * SimpleSettingsPage's apply does nothing.
 */
package t3.utils.gui.dialogs.preferences.pages;

import org.eclipse.swt.widgets.Composite;

/**
 * The Team Sharing page, shown when the TEAM_SHARING feature is on.
 */
public class EldeRexSettingsPage extends SimpleSettingsPage {

    public EldeRexSettingsPage(Composite parent) {
        super(parent, "Team Sharing shares connections, queries and scripts with your team through shared folders.");
    }
}
