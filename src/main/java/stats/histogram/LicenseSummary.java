package stats.histogram;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of one type that wait to be recorded; flush records them into the type's statistics.
 * Its methods are synchronized, so that batches of different types can be flushed in parallel.
 */
class LicenseSummary {

    private final TypeStats stats;
    private final List<Object> values = new ArrayList<>();

    LicenseSummary(ValueBatcher batcher, TypeStats stats) {
        this.stats = stats;
    }

    synchronized void record(Object value) {
        values.add(value);
    }

    synchronized void flush() {
        values.forEach(stats::recordValue);
        values.clear();
    }
}
