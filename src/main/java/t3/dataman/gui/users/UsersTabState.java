package t3.dataman.gui.users;

import t3.dataman.gui.ConnectionPanel;
import t3.utils.state.State;

/**
 * The saved state of a Users tab: its database and connection.
 */
public class UsersTabState extends State {

    public void putPanel(ConnectionPanel panel) {
        if (panel.getConnection() != null) {
            put("connectionId", panel.getConnection().getId().toString());
        }
    }
}
