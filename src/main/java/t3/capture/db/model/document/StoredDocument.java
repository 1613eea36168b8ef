/*
 * Immutable DOCUMENTS row as DocumentStore writes and reads it. The timestamp becomes TS in
 * nanoseconds, createdAt becomes CREATED_AT, and the two arrays go into NAME and DATA unchanged.
 */
package t3.capture.db.model.document;

import java.time.LocalDateTime;

import app.capture.core.NanoTime;

/**
 * A document version as the store keeps it: name and data encrypted.
 */
public final class StoredDocument {
    private final NanoTime timestamp;
    /**
     * DocumentStore.find matches rows by equal bytes in this column, so a lookup by name depends
     * on exactly these bytes.
     */
    private final byte[] encryptedName;
    private final LocalDateTime createdAt;
    private final byte[] encryptedData;

    public StoredDocument(NanoTime timestamp, byte[] encryptedName, LocalDateTime createdAt, byte[] encryptedData) {
        this.timestamp = timestamp;
        this.encryptedName = encryptedName;
        this.createdAt = createdAt;
        this.encryptedData = encryptedData;
    }

    public NanoTime getTimestamp() {
        return timestamp;
    }

    public byte[] getEncryptedName() {
        return encryptedName;
    }

    public LocalDateTime getCreatedAt() {
        return createdAt;
    }

    public byte[] getEncryptedData() {
        return encryptedData;
    }
}
