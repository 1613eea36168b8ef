/*
 * Single-instance enum; initialize only logs at debug level and starts no counting.
 */
package t3.utils.analytics;

import org.pmw.tinylog.Logger;

/**
 * Counts feature usage for the statistics. With telemetry off there is nowhere to send counts, so
 * it records nothing.
 */
public enum UsageTracker {
    INSTANCE;

    public void initialize() {
        Logger.debug("Usage tracking is off");
    }
}
