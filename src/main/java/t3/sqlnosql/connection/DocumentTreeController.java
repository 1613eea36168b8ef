/*
 * Wraps a connection opened elsewhere: every acquire returns that same instance and release does
 * nothing, so closing it is left to whoever created it; its info comes from the connection.
 */
package t3.sqlnosql.connection;

import t3.sqlnosql.keys.SqlConnection;

/**
 * Lends one open connection that its owner keeps; releasing it leaves it open.
 */
public class DocumentTreeController implements ConnectionSource {

    private final SqlConnection connection;

    public DocumentTreeController(SqlConnection connection) {
        this.connection = connection;
    }

    @Override
    public SqlConnection acquire() {
        return connection;
    }

    @Override
    public void release() {
    }

    @Override
    public SqlConnectionInfo getConnectionInfo() {
        return connection.getConnectionInfo();
    }
}
