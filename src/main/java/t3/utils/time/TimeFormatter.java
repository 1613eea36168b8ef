/*
 * Formats Instants as UTC text with second precision, using one shared formatter.
 */
package t3.utils.time;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Instants as text in UTC, to the second: 2024-05-01 13:45:10.
 */
public final class TimeFormatter {

    /**
     * The zone is required: an Instant has no year or hour fields by itself, and formatting
     * without it throws. DateTimeFormatter is immutable, so one static instance can be shared
     * across threads.
     */
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);

    private TimeFormatter() {
    }

    public static String format(Instant instant) {
        return FORMAT.format(instant);
    }
}
