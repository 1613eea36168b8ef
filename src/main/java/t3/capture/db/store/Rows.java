/*
 * Shared delete helper of the stores. It binds the collection id to the first placeholder and,
 * when a time is given, its nanoseconds to the second, so the SQL must have exactly those
 * placeholders; it returns the number of rows deleted.
 */
package t3.capture.db.store;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import app.capture.core.NanoTime;

/**
 * Deletes of the stores: the rows of a collection id, and of one time when a time is given.
 */
final class Rows {

    private Rows() {
    }

    static int delete(Connection connection, String sql, String id, NanoTime timestamp) throws SQLException {
        try (PreparedStatement delete = connection.prepareStatement(sql)) {
            delete.setString(1, id);
            if (timestamp != null) {
                delete.setLong(2, timestamp.getNanos());
            }
            return delete.executeUpdate();
        }
    }
}
