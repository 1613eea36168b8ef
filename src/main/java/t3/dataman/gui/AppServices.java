package t3.dataman.gui;

import t3.utils.roles.UserRoleManager;

/**
 * The services the main window's tabs share.
 */
public class AppServices {
    private final UserRoleManager userRoleManager = new UserRoleManager();

    public UserRoleManager getUserRoleManager() {
        return userRoleManager;
    }
}
