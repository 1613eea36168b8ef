/*
 * Creates one UserRoleManager and one FunctionServiceImpl per instance and always returns those
 * same objects, so tabs given one AppServices share them.
 */
package t3.dataman.gui;

import t3.utils.functions.FunctionService;
import t3.utils.functions.FunctionServiceImpl;
import t3.utils.roles.UserRoleManager;

/**
 * The services the main window's tabs share.
 */
public class AppServices {
    private final UserRoleManager userRoleManager = new UserRoleManager();
    private final FunctionService functionService = new FunctionServiceImpl();

    public UserRoleManager getUserRoleManager() {
        return userRoleManager;
    }

    public FunctionService getFunctionService() {
        return functionService;
    }
}
