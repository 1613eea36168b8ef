/*
 * Counts the values of one field type for one statistic. record filters and extracts each value,
 * add stores it under a key, and the subclasses format the result in describe. getStats and
 * tryRestore convert to and from a StatsRecord matched by id, so a builder must be created with
 * the id it was saved under to get its state back.
 */
package t3.stats.histogram.builders;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import t3.stats.histogram.model.StatsRecord;

/**
 * One statistic of a field type. record takes each value of the type: the values that pass the filter
 * are turned by the extractor into what is counted (null is not counted). getStats gives the saved
 * form, which tryRestore reads back when its id is this builder's.
 */
public abstract class StatsBuilder {

    /**
     * Links this builder to its saved StatsRecord; tryRestore rejects a record with any other id.
     */
    final int id;
    private final Function extractor;
    private final Predicate filter;
    String title;
    /** Counted keys; the subclasses say what a key is. */
    final Map<String, Long> counts = new HashMap<>();
    /**
     * Holds the number of non-null extracted values recorded, or the saved count after a restore;
     * percentages are taken of this.
     */
    long total;

    StatsBuilder(int id, Function extractor, Predicate filter, String title) {
        this.id = id;
        this.extractor = extractor;
        this.filter = filter;
        this.title = title;
    }

    public void record(Object value) {
        if (filter != null && !filter.test(value)) {
            return;
        }
        // A null from the extractor means there is nothing to count, and neither total nor counts
        // changes.
        Object key = extractor.apply(value);
        if (key != null) {
            total++;
            add(key);
        }
    }

    void add(Object value) {
        // Keys are the values' string forms, so equal strings from different types share one
        // count.
        counts.merge(String.valueOf(value), 1L, Long::sum);
    }

    /** How many keys are kept, the most frequent first. */
    int limit() {
        return Integer.MAX_VALUE;
    }

    public StatsRecord getStats() {
        StatsRecord record = new StatsRecord();
        record.id = id;
        record.count = total;
        // limit() truncates only what is saved. Keys and counts are added in step, so the i-th key
        // pairs with the i-th count.
        sortedCounts().stream().limit(limit()).forEach(e -> {
            record.keys.add(e.getKey());
            record.counts.add(e.getValue());
        });
        return record;
    }

    public boolean tryRestore(Object saved) {
        if (!(saved instanceof StatsRecord) || ((StatsRecord) saved).id != id) {
            return false;
        }
        StatsRecord record = (StatsRecord) saved;
        // counts is cleared first, so a restore replaces rather than merges. total comes from the
        // record, not from summing the restored counts.
        total = record.count;
        counts.clear();
        for (int i = 0; i < record.keys.size(); i++) {
            counts.put(record.keys.get(i), record.counts.get(i));
        }
        // The subclass hook runs last, after the common state is in place.
        restore(record);
        return true;
    }

    void restore(StatsRecord record) {
    }

    /** The counted keys, the most frequent first (equal counts by key). */
    List<Map.Entry<String, Long>> sortedCounts() {
        List<Map.Entry<String, Long>> entries = new ArrayList<>(counts.entrySet());
        // For example, {a=3, b=3, c=5} sorts as c, a, b.
        entries.sort(Map.Entry.<String, Long>comparingByValue(Comparator.reverseOrder()).thenComparing(Map.Entry.comparingByKey()));
        return entries;
    }

    public String getTitle() {
        return title;
    }

    /** The statistic as lines of text (none when nothing was counted). */
    public abstract List<String> describe();

    static String percent(long count, long total) {
        // Uses the default locale's decimal separator. For example, 1 of 3 gives "33.3%", and a
        // zero total gives "0.0%" instead of dividing by zero.
        return String.format("%1.1f%%", total == 0 ? 0.0 : 100.0 * count / total);
    }
}
