/*
 * Single-value enum used as a singleton; initialize only writes an info log line and sends
 * nothing.
 */
package t3.utils.telemetry;

import org.pmw.tinylog.Logger;

/**
 * Sends usage statistics. This build has no telemetry endpoint, so nothing is sent.
 */
public enum TelemetryClient {
    INSTANCE;

    public void initialize() {
        Logger.info("Telemetry is off: no endpoint is configured");
    }
}
