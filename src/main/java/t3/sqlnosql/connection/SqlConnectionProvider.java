/*
 * Owns at most one connection at a time. acquire opens it on first use and returns the same one
 * until release closes it and clears the field, after which the next acquire opens a new one.
 */
package t3.sqlnosql.connection;

import t3.sqlnosql.keys.SqlConnection;
import t3.utils.connman.ConnectionUnavailableException;

/**
 * Opens a connection of its own to a SQL database for one job, and closes it on release.
 */
public class SqlConnectionProvider implements ConnectionSource {

    private final SqlConnectionInfo info;
    private final String password;
    private SqlConnection connection;

    public SqlConnectionProvider(SqlConnectionInfo info, String password) {
        this.info = info;
        this.password = password;
    }

    /**
     * Synchronized together with release, so that concurrent first calls open only one connection.
     */
    public synchronized SqlConnection acquire() throws InterruptedException, ConnectionUnavailableException {
        if (connection == null) {
            connection = SqlConnection.open(info, password);
        }
        return connection;
    }

    public synchronized void release() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    public SqlConnectionInfo getConnectionInfo() {
        return info;
    }
}
