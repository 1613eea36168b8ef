package t3.stats.histogram.builders;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import t3.stats.histogram.model.StatsRecord;

/**
 * Counts the values by their text: top values, true/false, binary subtypes.
 */
public abstract class CountBuilder extends StatsBuilder {

    private final Map<String, Long> counts = new LinkedHashMap<>();
    private long total;

    protected CountBuilder(int id, Function<Object, ?> extractor, Predicate<Object> filter) {
        super(id, extractor, filter);
    }

    @Override
    protected void add(Object value) {
        counts.merge(String.valueOf(value), 1L, Long::sum);
        total++;
    }

    /** The values with their counts, the most frequent first, at most limit of them. */
    public List<Map.Entry<String, Long>> getTop(int limit) {
        return counts.entrySet().stream().sorted(Map.Entry.<String, Long>comparingByValue().reversed()).limit(limit).collect(Collectors.toList());
    }

    public long getTotal() {
        return total;
    }

    @Override
    protected void write(StatsRecord record) {
        record.total = total;
        record.counts.putAll(counts);
    }

    @Override
    protected void read(StatsRecord record) {
        total = record.total;
        counts.clear();
        counts.putAll(record.counts);
    }
}
