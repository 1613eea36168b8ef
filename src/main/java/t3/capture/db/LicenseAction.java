/*
 * Lets callers ask which time an index snapshot stands for.
 */
package t3.capture.db;

import app.capture.core.NanoTime;

/**
 * A captured collection's index entries as they were at a time.
 */
public interface LicenseAction {
    NanoTime getTimestamp();
}
