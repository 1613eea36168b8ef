/*
 * Wraps a long count of nanoseconds in an immutable value that is built only through of or now.
 * equals, hashCode and compareTo all use that one long, so ordering agrees with equality and
 * instances can serve as keys of sorted maps.
 */
package app.capture.core;

/**
 * A capture time in nanoseconds since the epoch; versions are ordered by it.
 */
public final class NanoTime implements Comparable<NanoTime> {
    private final long nanos;

    private NanoTime(long nanos) {
        this.nanos = nanos;
    }

    public static NanoTime of(long nanos) {
        return new NanoTime(nanos);
    }

    /** Now, to the nanosecond as far as the clock gives it. */
    public static NanoTime now() {
        java.time.Instant now = java.time.Instant.now();
        // Joins the two parts of the Instant: 2 seconds and 500 nanos give 2_000_000_500.
        return new NanoTime(now.getEpochSecond() * 1_000_000_000L + now.getNano());
    }

    public long getNanos() {
        return nanos;
    }

    @Override
    public int compareTo(NanoTime other) {
        return Long.compare(nanos, other.nanos);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NanoTime && ((NanoTime) other).nanos == nanos;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(nanos);
    }

    @Override
    public String toString() {
        return Long.toString(nanos);
    }
}
