/*
 * Lets callers ask which time a collection snapshot stands for.
 */
package t3.capture.db;

import app.capture.core.NanoTime;

/**
 * A captured collection's documents as they were at a time.
 */
public interface Collection {
    NanoTime getTimestamp();
}
