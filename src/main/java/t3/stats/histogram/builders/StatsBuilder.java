package t3.stats.histogram.builders;

import java.util.function.Function;
import java.util.function.Predicate;

import t3.stats.histogram.model.StatsRecord;

/**
 * One statistic of a type's values: each value is taken through the extractor (when the filter
 * accepts it; null results are skipped) and added; getStats writes the statistic as a record and
 * tryRestore reads it back from the record of a builder of the same id and kind.
 */
public abstract class StatsBuilder {

    private final int id;
    private final Function<Object, ?> extractor;
    private final Predicate<Object> filter;
    protected String title;
    protected String description;
    protected String valueLabel;

    protected StatsBuilder(int id, Function<Object, ?> extractor, Predicate<Object> filter) {
        this.id = id;
        this.extractor = extractor;
        this.filter = filter;
    }

    public void record(Object value) {
        if (filter.test(value)) {
            Object extracted = extractor.apply(value);
            if (extracted != null) {
                add(extracted);
            }
        }
    }

    protected abstract void add(Object value);

    protected abstract void write(StatsRecord record);

    protected abstract void read(StatsRecord record);

    public StatsRecord getStats() {
        StatsRecord record = new StatsRecord();
        record.id = id;
        record.kind = getClass().getSimpleName();
        record.title = title;
        record.description = description;
        record.valueLabel = valueLabel;
        write(record);
        return record;
    }

    public boolean tryRestore(StatsRecord record) {
        if (record.id != id || !getClass().getSimpleName().equals(record.kind)) {
            return false;
        }
        title = record.title;
        description = record.description;
        valueLabel = record.valueLabel;
        read(record);
        return true;
    }

    public String getTitle() {
        return title;
    }

    /** A format with the placeholders of the statistic's rows. */
    public String getDescription() {
        return description;
    }
}
