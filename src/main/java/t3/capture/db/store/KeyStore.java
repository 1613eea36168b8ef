/*
 * Keeps the KEYS table, which holds the encrypted data key and its IV in one row under a fixed
 * name. On a new database, init must run before loadKeyRecord, store or clearKeys; only
 * listKeyNames creates the table itself. store overwrites that row, so at most one data key exists
 * at a time.
 */
package t3.capture.db.store;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import t3.capture.db.model.KeyRecord;
import t3.capture.db.transaction.DatabaseConnection;

/**
 * The key table of the history store: the encrypted data key, under the name "ektn".
 */
public class KeyStore {
    /**
     * Name of the only row this class reads or writes.
     */
    private static final String DATA_KEY = "ektn";
    private final Connection connection;

    public KeyStore(DatabaseConnection connection) {
        this.connection = connection.getConnection();
    }

    public void init() throws SQLException {
        try (PreparedStatement create = connection.prepareStatement(
                "CREATE TABLE IF NOT EXISTS KEYS (NAME VARCHAR(64) PRIMARY KEY, KEY_DATA VARBINARY(1024), IV VARBINARY(64))")) {
            create.execute();
        }
    }

    public Optional<KeyRecord> loadKeyRecord() throws SQLException {
        try (PreparedStatement select = connection.prepareStatement("SELECT KEY_DATA, IV FROM KEYS WHERE NAME = ?")) {
            select.setString(1, DATA_KEY);
            try (ResultSet rows = select.executeQuery()) {
                // Empty when the table exists but no key has been stored yet.
                return rows.next() ? Optional.of(new KeyRecord(rows.getBytes(1), rows.getBytes(2))) : Optional.empty();
            }
        }
    }

    public void store(KeyRecord record) throws SQLException {
        // MERGE with KEY (NAME) updates the row with this name, or inserts it when none exists.
        try (PreparedStatement merge = connection.prepareStatement("MERGE INTO KEYS (NAME, KEY_DATA, IV) KEY (NAME) VALUES (?, ?, ?)")) {
            merge.setString(1, DATA_KEY);
            merge.setBytes(2, record.getEncryptedKey());
            merge.setBytes(3, record.getInitVector());
            merge.executeUpdate();
        }
    }

    public List<String> listKeyNames() throws SQLException {
        // Creating the table first lets this run on a new database and return an empty list.
        init();
        List<String> names = new ArrayList<>();
        try (PreparedStatement select = connection.prepareStatement("SELECT NAME FROM KEYS"); ResultSet rows = select.executeQuery()) {
            while (rows.next()) {
                names.add(rows.getString(1));
            }
        }
        return names;
    }

    public void clearKeys() throws SQLException {
        // Deletes every row, the data key's included, so loadKeyRecord returns empty afterwards.
        try (PreparedStatement delete = connection.prepareStatement("DELETE FROM KEYS")) {
            delete.executeUpdate();
        }
    }
}
