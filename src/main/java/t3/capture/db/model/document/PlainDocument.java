/*
 * Immutable decrypted counterpart of StoredDocument, with the name as text; getData returns the
 * very array given to the constructor, so a change through either reference is seen by both.
 */
package t3.capture.db.model.document;

import java.time.LocalDateTime;

import app.capture.core.NanoTime;

/**
 * A version of a document as captured: its path (name), the capture time and its data.
 */
public final class PlainDocument {
    private final NanoTime timestamp;
    private final String name;
    private final LocalDateTime createdAt;
    private final byte[] data;

    public PlainDocument(NanoTime timestamp, String name, LocalDateTime createdAt, byte[] data) {
        this.timestamp = timestamp;
        this.name = name;
        this.createdAt = createdAt;
        this.data = data;
    }

    public NanoTime getTimestamp() {
        return timestamp;
    }

    public String getName() {
        return name;
    }

    public LocalDateTime getCreatedAt() {
        return createdAt;
    }

    public byte[] getData() {
        return data;
    }
}
