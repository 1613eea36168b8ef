/*
 * A State of type UserTab whose handler is a new UsersTab built from this state and the params.
 * putPanel records the panel's connection id under connectionId and leaves any earlier id in place
 * when the panel has no connection.
 */
package t3.dataman.gui.users;

import java.util.Map;

import t3.dataman.gui.ConnectionPanel;
import t3.utils.state.State;
import t3.utils.state.StateParams;
import t3.utils.state.StateRegistry;

/**
 * The saved state of a Users tab: its database and connection.
 */
public class UsersTabState extends State {

    public UsersTabState() {
    }

    /**
     * Rebuilds a state from saved key-value pairs.
     */
    public UsersTabState(Map<String, String> values) {
        super(values);
    }

    @Override
    public String getType() {
        // The type string is UserTab, not the class name.
        return "UserTab";
    }

    /**
     * A Users tab on the params' "parent", of the main window in "appWindow", for the saved
     * database; it connects when the saved connection is open.
     */
    @Override
    public StateRegistry createHandler(StateParams params) {
        return new UsersTab(this, params);
    }

    public void putPanel(ConnectionPanel panel) {
        if (panel.getConnection() != null) {
            put("connectionId", panel.getConnection().getId().toString());
        }
    }
}
