/*
 * DatabaseConnection.execute wraps it in a Transaction that returns null.
 */
package t3.capture.db.transaction;

import java.sql.SQLException;

/**
 * A unit of work on the history database without a result.
 */
@FunctionalInterface
public interface Work {
    void run() throws SQLException;
}
