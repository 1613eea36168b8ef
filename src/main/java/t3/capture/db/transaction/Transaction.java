/*
 * Passed to DatabaseConnection.execute, which returns whatever run returns, null included.
 */
package t3.capture.db.transaction;

import java.sql.SQLException;

/**
 * A unit of work on the history database that gives a result.
 */
@FunctionalInterface
public interface Transaction {
    Object run() throws SQLException;
}
