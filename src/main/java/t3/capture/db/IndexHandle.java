package t3.capture.db;

import app.capture.core.NanoTime;

/**
 * A captured collection's index opened at a time, with at most limit entries (no bound below 1).
 */
public record IndexHandle(String collectionId, NanoTime timestamp, int limit) {
}
