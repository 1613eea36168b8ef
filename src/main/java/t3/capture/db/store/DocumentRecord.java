/*
 * Stores and finds the encrypted index entries in INDEX_ENTRIES, keyed by a collection id and the
 * encrypted token bytes. find returns the entry that held for a token at a given time: the newest
 * row at or before that time. Writes go through the shared connection without committing;
 * DatabaseConnection.execute commits them.
 */
package t3.capture.db.store;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Optional;

import app.capture.core.NanoTime;
import t3.capture.db.IndexHandle;
import t3.capture.db.model.entry.StoredEntry;
import t3.capture.db.transaction.DatabaseConnection;

/**
 * The index entries of each collection (by its document id), found by their encrypted token: the
 * latest at or before a time.
 */
public class DocumentRecord {
    private final Connection connection;

    public DocumentRecord(DatabaseConnection connection) {
        this.connection = connection.getConnection();
    }

    /**
     * Example: the token has rows at TS 5 and 12 and is asked for at 10. TS 12 is excluded, ORDER
     * BY TS DESC puts 5 first, and setMaxRows(1) returns it. Asked for at 4, the result is empty.
     * Between two rows with the same TS, the database picks.
     */
    public Optional<StoredEntry> find(String id, byte[] encryptedToken, NanoTime timestamp) throws SQLException {
        try (PreparedStatement select = connection.prepareStatement("SELECT CHANGE_ID, TOKEN, TS, CREATED_AT, PAYLOAD FROM INDEX_ENTRIES"
                + " WHERE COLLECTION_ID = ? AND TOKEN = ? AND TS <= ? ORDER BY TS DESC")) {
            select.setString(1, id);
            select.setBytes(2, encryptedToken);
            select.setLong(3, timestamp.getNanos());
            select.setMaxRows(1);
            try (ResultSet rows = select.executeQuery()) {
                return rows.next() ? Optional.of(new StoredEntry(rows.getBytes(1), rows.getBytes(2), NanoTime.of(rows.getLong(3)),
                        rows.getTimestamp(4).toLocalDateTime(), rows.getBytes(5))) : Optional.empty();
            }
        }
    }

    public IndexHandle open(String id, NanoTime timestamp) {
        // Delegates with a limit of -1.
        return open(id, timestamp, -1);
    }

    public IndexHandle open(String id, NanoTime timestamp, int limit) {
        return new IndexHandle(id, timestamp, limit);
    }

    public int insert(String id, List<StoredEntry> entries) throws SQLException {
        try (PreparedStatement insert = connection.prepareStatement(
                "INSERT INTO INDEX_ENTRIES (COLLECTION_ID, CHANGE_ID, TOKEN, TS, CREATED_AT, PAYLOAD) VALUES (?, ?, ?, ?, ?, ?)")) {
            for (StoredEntry entry : entries) {
                insert.setString(1, id);
                insert.setBytes(2, entry.getEncryptedChange());
                insert.setBytes(3, entry.getEncryptedToken());
                insert.setLong(4, entry.getTimestamp().getNanos());
                insert.setTimestamp(5, Timestamp.valueOf(entry.getCreatedAt()));
                insert.setBytes(6, entry.getEncryptedPayload());
                insert.addBatch();
            }
            // executeBatch gives one count per added row, so this equals entries.size(); an empty
            // list sends an empty batch.
            return insert.executeBatch().length;
        }
    }

    public void clear(String id) throws SQLException {
        Rows.delete(connection, "DELETE FROM INDEX_ENTRIES WHERE COLLECTION_ID = ?", id, null);
    }

    public void delete(String id, NanoTime timestamp) throws SQLException {
        // Removes every entry of the collection captured at exactly this time, whatever its token.
        Rows.delete(connection, "DELETE FROM INDEX_ENTRIES WHERE COLLECTION_ID = ? AND TS = ?", id, timestamp);
    }
}
