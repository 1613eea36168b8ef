/*
 * Immutable value that EntryStore writes as one ENTRIES row and rebuilds from one. It checks
 * nothing, so a null field passes through until the store calls getNanos or Timestamp.valueOf on
 * it.
 */
package t3.capture.db.model;

import java.time.LocalDateTime;

import app.capture.core.NanoTime;

/**
 * One capture of a collection: when it ran, what it captured and whether it succeeded
 * ("success", "running", "failed").
 */
public final class CaptureRecord {
    /**
     * Identifies the capture within its collection: EntryStore.update and delete match rows on its
     * nanosecond value.
     */
    private final NanoTime timestamp;
    private final LocalDateTime createdAt;
    private final String operation;
    private final String status;

    public CaptureRecord(NanoTime timestamp, LocalDateTime createdAt, String operation, String status) {
        this.timestamp = timestamp;
        this.createdAt = createdAt;
        this.operation = operation;
        this.status = status;
    }

    public NanoTime getTimestamp() {
        return timestamp;
    }

    public LocalDateTime getCreatedAt() {
        return createdAt;
    }

    public String getOperation() {
        return operation;
    }

    public String getStatus() {
        return status;
    }
}
