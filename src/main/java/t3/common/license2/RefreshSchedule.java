/*
 * Holds an enabled flag, an interval and a retry count; isUsageTokenExpiring returns the flag,
 * getRefreshFailureCount the count and getUsageTokenTimeLeft the interval.
 */
package t3.common.license2;

import java.time.Duration;

public class RefreshSchedule {

    private final boolean enabled;
    private final Duration interval;
    private final int retries;

    public RefreshSchedule(boolean enabled, Duration interval, int retries) {
        this.enabled = enabled;
        this.interval = interval;
        this.retries = retries;
    }

    public boolean isUsageTokenExpiring() {
        return enabled;
    }

    public int getRefreshFailureCount() {
        return retries;
    }

    public Duration getUsageTokenTimeLeft() {
        return interval;
    }
}
