/*
 * Wraps the JDBC connection that every store takes through getConnection. Turning off auto-commit
 * in the constructor makes the stores' statements wait until execute commits them.
 */
package t3.capture.db.transaction;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A history database connection that runs each unit of work in its own transaction: committed
 * when it ends, rolled back when it fails. One unit runs at a time.
 */
public class DatabaseConnection {
    private final Connection connection;

    public DatabaseConnection(Connection connection) throws SQLException {
        this.connection = connection;
        connection.setAutoCommit(false);
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * Locks this object, so a second caller waits until the first commits or rolls back. A failure
     * rolls back every statement since the last commit, then rethrows the same exception.
     */
    public synchronized Object execute(Transaction transaction) throws SQLException {
        try {
            Object result = transaction.run();
            connection.commit();
            return result;
        } catch (SQLException | RuntimeException e) {
            connection.rollback();
            throw e;
        }
    }

    public void execute(Work work) throws SQLException {
        // The lambda becomes a Transaction, so this variant runs under the same lock and commit.
        execute(() -> {
            work.run();
            return null;
        });
    }

    public void checkOpen() throws SQLException {
        if (connection.isClosed()) {
            throw new SQLException("The history database is closed");
        }
    }
}
