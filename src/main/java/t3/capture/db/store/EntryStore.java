/*
 * Keeps the ENTRIES table of capture records, where a collection's entry id and a nanosecond time
 * pick out a record. put adds a record, update rewrites its operation and status by that time, and
 * getEntries reads the history back in time order. Nothing here commits;
 * DatabaseConnection.execute does.
 */
package t3.capture.db.store;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import app.capture.core.NanoTime;
import t3.capture.db.model.CaptureRecord;
import t3.capture.db.transaction.DatabaseConnection;

/**
 * The capture entries of each collection (by its entry id), in time order.
 */
public class EntryStore {
    private final Connection connection;

    public EntryStore(DatabaseConnection connection) {
        this.connection = connection.getConnection();
    }

    /** The entry ids that have entries. */
    public List<String> listCollectionNames() throws SQLException {
        List<String> ids = new ArrayList<>();
        // DISTINCT lists each id once, in no defined order.
        try (PreparedStatement select = connection.prepareStatement("SELECT DISTINCT COLLECTION_ID FROM ENTRIES"); ResultSet rows = select.executeQuery()) {
            while (rows.next()) {
                ids.add(rows.getString(1));
            }
        }
        return ids;
    }

    public List<CaptureRecord> getEntries(String id) throws SQLException {
        List<CaptureRecord> entries = new ArrayList<>();
        try (PreparedStatement select = connection.prepareStatement(
                "SELECT TS, CREATED_AT, OPERATION, STATUS FROM ENTRIES WHERE COLLECTION_ID = ? ORDER BY TS")) {
            select.setString(1, id);
            try (ResultSet rows = select.executeQuery()) {
                while (rows.next()) {
                    // put always writes CREATED_AT, so rows it made always give toLocalDateTime a
                    // value.
                    entries.add(new CaptureRecord(NanoTime.of(rows.getLong(1)), rows.getTimestamp(2).toLocalDateTime(), rows.getString(3), rows.getString(4)));
                }
            }
        }
        return entries;
    }

    /**
     * The table has no key, so a second put at the same time adds a second row, and update and
     * delete then act on both.
     */
    public void put(String id, CaptureRecord entry) throws SQLException {
        try (PreparedStatement insert = connection.prepareStatement(
                "INSERT INTO ENTRIES (COLLECTION_ID, TS, CREATED_AT, OPERATION, STATUS) VALUES (?, ?, ?, ?, ?)")) {
            insert.setString(1, id);
            insert.setLong(2, entry.getTimestamp().getNanos());
            insert.setTimestamp(3, Timestamp.valueOf(entry.getCreatedAt()));
            insert.setString(4, entry.getOperation());
            insert.setString(5, entry.getStatus());
            insert.executeUpdate();
        }
    }

    /** Sets the status and operation of the entry of the same time. */
    public int update(String id, CaptureRecord entry) throws SQLException {
        try (PreparedStatement update = connection.prepareStatement(
                "UPDATE ENTRIES SET OPERATION = ?, STATUS = ? WHERE COLLECTION_ID = ? AND TS = ?")) {
            update.setString(1, entry.getOperation());
            update.setString(2, entry.getStatus());
            update.setString(3, id);
            update.setLong(4, entry.getTimestamp().getNanos());
            return update.executeUpdate();
        }
    }

    public void delete(String id, NanoTime timestamp) throws SQLException {
        Rows.delete(connection, "DELETE FROM ENTRIES WHERE COLLECTION_ID = ? AND TS = ?", id, timestamp);
    }

    public void clear(String id) throws SQLException {
        Rows.delete(connection, "DELETE FROM ENTRIES WHERE COLLECTION_ID = ?", id, null);
    }

    /**
     * Same as clear: removes every capture record of the collection.
     */
    public void drop(String id) throws SQLException {
        clear(id);
    }
}
