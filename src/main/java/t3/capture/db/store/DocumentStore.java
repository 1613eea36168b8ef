/*
 * Stores the encrypted versions of documents in DOCUMENTS and reads a collection as it stood at a
 * given time. Each insert adds rows and never replaces one. find and list both go through query
 * with the LATEST statement, which keeps only each name's newest row at or before the time. Writes
 * are left for DatabaseConnection.execute to commit.
 */
package t3.capture.db.store;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import app.capture.core.NanoTime;
import t3.capture.db.CollectionHandle;
import t3.capture.db.model.document.StoredDocument;
import t3.capture.db.transaction.DatabaseConnection;

/**
 * The captured versions of each collection's documents (by its document id). A document at a
 * time is its latest version captured at or before that time.
 */
public class DocumentStore {
    /**
     * For each row, the subquery finds the newest TS of that row's NAME up to the time, and the
     * outer TS = test keeps only that row. Example: a name captured at 5, 10 and 20 and read at 15
     * gets 10 from the subquery, so only the TS 10 row passes. Two rows of one name with equal TS
     * both pass.
     */
    private static final String LATEST = "SELECT TS, NAME, CREATED_AT, DATA FROM DOCUMENTS D WHERE COLLECTION_ID = ? AND TS <= ?"
            + " AND TS = (SELECT MAX(TS) FROM DOCUMENTS E WHERE E.COLLECTION_ID = D.COLLECTION_ID AND E.NAME = D.NAME AND E.TS <= ?)";
    private final Connection connection;

    public DocumentStore(DatabaseConnection connection) {
        this.connection = connection.getConnection();
    }

    public CollectionHandle open(String id, NanoTime timestamp) {
        return new CollectionHandle(id, timestamp);
    }

    public Optional<StoredDocument> find(String id, byte[] encryptedName, NanoTime timestamp) throws SQLException {
        // The added condition becomes parameter 4, and the limit of 1 makes the first matching row
        // the answer.
        List<StoredDocument> found = query(LATEST + " AND NAME = ?", id, timestamp, encryptedName, 1);
        return found.stream().findFirst();
    }

    /** The documents at the time, at most size of them (all for a size below 1). */
    public List<StoredDocument> list(String id, NanoTime timestamp, int size) throws SQLException {
        // Ascending TS puts the versions captured earliest first, so a size cap keeps those.
        return query(LATEST + " ORDER BY TS", id, timestamp, null, size);
    }

    private List<StoredDocument> query(String sql, String id, NanoTime timestamp, byte[] name, int size) throws SQLException {
        List<StoredDocument> documents = new ArrayList<>();
        try (PreparedStatement select = connection.prepareStatement(sql)) {
            select.setString(1, id);
            // Parameters 2 and 3 carry the same time, once for the outer bound and once for the
            // subquery; the order of the placeholders in LATEST fixes these indexes.
            select.setLong(2, timestamp.getNanos());
            select.setLong(3, timestamp.getNanos());
            if (name != null) {
                select.setBytes(4, name);
            }
            // A size of zero or below sets no row limit, so all matching rows return.
            if (size > 0) {
                select.setMaxRows(size);
            }
            try (ResultSet rows = select.executeQuery()) {
                while (rows.next()) {
                    documents.add(new StoredDocument(NanoTime.of(rows.getLong(1)), rows.getBytes(2), rows.getTimestamp(3).toLocalDateTime(), rows.getBytes(4)));
                }
            }
        }
        return documents;
    }

    public int[] insert(String id, List<StoredDocument> documents) throws SQLException {
        try (PreparedStatement insert = connection.prepareStatement("INSERT INTO DOCUMENTS (COLLECTION_ID, TS, NAME, CREATED_AT, DATA) VALUES (?, ?, ?, ?, ?)")) {
            for (StoredDocument document : documents) {
                insert.setString(1, id);
                insert.setLong(2, document.getTimestamp().getNanos());
                insert.setBytes(3, document.getEncryptedName());
                insert.setTimestamp(4, Timestamp.valueOf(document.getCreatedAt()));
                insert.setBytes(5, document.getEncryptedData());
                insert.addBatch();
            }
            // One update count per document, in list order.
            return insert.executeBatch();
        }
    }

    public void delete(String id, NanoTime timestamp) throws SQLException {
        Rows.delete(connection, "DELETE FROM DOCUMENTS WHERE COLLECTION_ID = ? AND TS = ?", id, timestamp);
    }

    public void drop(String id) throws SQLException {
        Rows.delete(connection, "DELETE FROM DOCUMENTS WHERE COLLECTION_ID = ?", id, null);
    }

    /**
     * Same as drop: removes every version of the collection's documents.
     */
    public void remove(String id) throws SQLException {
        drop(id);
    }
}
