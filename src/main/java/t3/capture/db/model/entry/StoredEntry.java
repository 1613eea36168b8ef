/*
 * Immutable INDEX_ENTRIES row as DocumentRecord writes and reads it. The three arrays go into
 * CHANGE_ID, TOKEN and PAYLOAD unchanged, and the timestamp is stored in TS as nanoseconds.
 */
package t3.capture.db.model.entry;

import java.time.LocalDateTime;

import app.capture.core.NanoTime;

/**
 * An index entry as the store keeps it: change id, token and values encrypted.
 */
public final class StoredEntry {
    private final byte[] encryptedChange;
    /**
     * DocumentRecord.find looks up entries by equal bytes in this column, together with the
     * collection id and an upper time bound.
     */
    private final byte[] encryptedToken;
    private final NanoTime timestamp;
    private final LocalDateTime createdAt;
    private final byte[] encryptedPayload;

    public StoredEntry(byte[] encryptedChange, byte[] encryptedToken, NanoTime timestamp, LocalDateTime createdAt, byte[] encryptedPayload) {
        this.encryptedChange = encryptedChange;
        this.encryptedToken = encryptedToken;
        this.timestamp = timestamp;
        this.createdAt = createdAt;
        this.encryptedPayload = encryptedPayload;
    }

    public byte[] getEncryptedChange() {
        return encryptedChange;
    }

    public byte[] getEncryptedToken() {
        return encryptedToken;
    }

    public NanoTime getTimestamp() {
        return timestamp;
    }

    public LocalDateTime getCreatedAt() {
        return createdAt;
    }

    public byte[] getEncryptedPayload() {
        return encryptedPayload;
    }
}
