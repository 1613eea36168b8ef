/*
 * Holds the connection manager for one run; getConnectionManager returns null until start is
 * called, and dispose does nothing if start never ran.
 */
package t3.dataman.mongodb.app;

import t3.dataman.gui.MainWindow;
import t3.utils.connman.ConnectionManager;

/**
 * One run of the main window: it owns the connection manager with the saved connections, from
 * start until dispose, which closes every open connection.
 */
class AppSession {
    private final MainWindow mainWindow;
    private ConnectionManager connectionManager;

    AppSession(MainWindow mainWindow) {
        this.mainWindow = mainWindow;
    }

    void start() {
        connectionManager = new ConnectionManager();
    }

    ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    void dispose() {
        if (connectionManager != null) {
            connectionManager.closeAll();
        }
    }
}
