/*
 * Keeps the COLLECTIONS table, which maps each hash to two random ids, and creates the schema that
 * all stores share. create returns nothing, so a caller looks up again afterwards to get the ids.
 * DocumentStore, DocumentRecord and EntryStore take those ids as their id argument. The connection
 * comes from DatabaseConnection with auto-commit off, so nothing here is committed until
 * DatabaseConnection.execute commits.
 */
package t3.capture.db.store;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;
import java.util.UUID;

import t3.capture.db.model.CollectionInfo;
import t3.capture.db.transaction.DatabaseConnection;

/**
 * The captured collections, each under the HMAC of its name, with the ids its documents and
 * entries are kept under. init also makes the tables of the documents, index entries and
 * capture entries.
 */
public class CollectionRegistry {
    private final Connection connection;

    public CollectionRegistry(DatabaseConnection connection) {
        this.connection = connection.getConnection();
    }

    /**
     * Every statement uses IF NOT EXISTS, so running this on an existing database changes nothing.
     * Only COLLECTIONS declares a key; the other three tables accept duplicate rows.
     */
    public void init() throws SQLException {
        for (String table : new String[] {
                "CREATE TABLE IF NOT EXISTS COLLECTIONS (HASH VARCHAR(64) PRIMARY KEY, DOCUMENT_ID VARCHAR(64), ENTRY_ID VARCHAR(64))",
                "CREATE TABLE IF NOT EXISTS DOCUMENTS (COLLECTION_ID VARCHAR(64), TS BIGINT, NAME VARBINARY(4096), CREATED_AT TIMESTAMP, DATA BLOB)",
                "CREATE TABLE IF NOT EXISTS INDEX_ENTRIES (COLLECTION_ID VARCHAR(64), CHANGE_ID VARBINARY(1024), TOKEN VARBINARY(4096), TS BIGINT, CREATED_AT TIMESTAMP, PAYLOAD BLOB)",
                "CREATE TABLE IF NOT EXISTS ENTRIES (COLLECTION_ID VARCHAR(64), TS BIGINT, CREATED_AT TIMESTAMP, OPERATION VARCHAR(64), STATUS VARCHAR(32))" }) {
            try (PreparedStatement create = connection.prepareStatement(table)) {
                create.execute();
            }
        }
    }

    public Optional<CollectionInfo> lookup(String hash) throws SQLException {
        try (PreparedStatement select = connection.prepareStatement("SELECT DOCUMENT_ID, ENTRY_ID FROM COLLECTIONS WHERE HASH = ?")) {
            select.setString(1, hash);
            try (ResultSet rows = select.executeQuery()) {
                return rows.next() ? Optional.of(new CollectionInfo(hash, rows.getString(1), rows.getString(2))) : Optional.empty();
            }
        }
    }

    public void create(String hash) throws SQLException {
        try (PreparedStatement insert = connection.prepareStatement("INSERT INTO COLLECTIONS (HASH, DOCUMENT_ID, ENTRY_ID) VALUES (?, ?, ?)")) {
            insert.setString(1, hash);
            // Different prefixes keep the two ids distinct. Each id is 37 characters, within the
            // VARCHAR(64) columns.
            insert.setString(2, "d" + UUID.randomUUID());
            insert.setString(3, "e" + UUID.randomUUID());
            // A hash that already exists violates the primary key and throws SQLException.
            insert.executeUpdate();
        }
    }

    public boolean isOpen() throws SQLException {
        return !connection.isClosed();
    }

    /**
     * Deletes only the registry row; the collection's rows in the other tables stay under their
     * ids.
     */
    public void remove(String hash) throws SQLException {
        try (PreparedStatement delete = connection.prepareStatement("DELETE FROM COLLECTIONS WHERE HASH = ?")) {
            delete.setString(1, hash);
            delete.executeUpdate();
        }
    }

    /**
     * Returns the number of rows changed: 0 when hash is absent, 1 otherwise. The ids are
     * unchanged, so stored data follows the new hash. A newHash that already exists throws on the
     * primary key.
     */
    public int rename(String hash, String newHash) throws SQLException {
        try (PreparedStatement update = connection.prepareStatement("UPDATE COLLECTIONS SET HASH = ? WHERE HASH = ?")) {
            update.setString(1, newHash);
            update.setString(2, hash);
            return update.executeUpdate();
        }
    }
}
