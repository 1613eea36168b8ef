package t3.capture.db;

import app.capture.core.NanoTime;

/**
 * A captured collection opened at a time: its document id and the time.
 */
public record CollectionHandle(String collectionId, NanoTime timestamp) {
}
