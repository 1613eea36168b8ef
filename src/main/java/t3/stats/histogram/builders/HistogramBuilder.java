/*
 * Builds a numeric histogram from distinct values and their counts, slicing them into buckets on
 * demand instead of counting by key. getBuckets feeds both getStats, which saves the buckets, and
 * describe, which formats each one. restore keeps saved buckets, and getBuckets returns them as
 * long as no value has been added since.
 */
package t3.stats.histogram.builders;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Function;

import stats.histogram.HistogramBucket;
import t3.stats.histogram.model.BucketRecord;
import t3.stats.histogram.model.StatsRecord;

/**
 * A histogram of numbers in up to ten buckets of equal width between the smallest and the largest
 * value (whole widths when all values are whole). Restored buckets stand until new values come.
 */
public class HistogramBuilder extends StatsBuilder {

    private static final int BUCKETS = 10;

    /**
     * Maps each distinct value to how many times it was added. Sorting lets the range and bucket
     * slices come from firstKey, lastKey and subMap.
     */
    private final TreeMap<Double, Long> values = new TreeMap<>();
    private List<BucketRecord> restored = new ArrayList<>();
    private String valueLabel = "Value";
    private String description = "On average, there are %s values inside the interval [%s, %s).";

    public HistogramBuilder(int id, Function extractor) {
        super(id, extractor, null, "Histogram");
    }

    public HistogramBuilder withHistogramTitle(String title) {
        this.title = title;
        return this;
    }

    public HistogramBuilder withValueLabel(String valueLabel) {
        this.valueLabel = valueLabel;
        return this;
    }

    public HistogramBuilder withHistogramDescription(String description) {
        this.description = description;
        return this;
    }

    @Override
    void add(Object value) {
        // The extracted key must be a Number. It is never put into counts, so only the buckets
        // carry this builder's data.
        values.merge(((Number) value).doubleValue(), 1L, Long::sum);
    }

    @Override
    public StatsRecord getStats() {
        StatsRecord record = new StatsRecord();
        record.id = id;
        record.count = total;
        record.buckets.addAll(getBuckets());
        return record;
    }

    @Override
    void restore(StatsRecord record) {
        restored = new ArrayList<>(record.buckets);
    }

    public List<BucketRecord> getBuckets() {
        if (values.isEmpty()) {
            return restored;
        }
        double min = values.firstKey();
        double max = values.lastKey();
        boolean whole = values.keySet().stream().allMatch(v -> v == Math.rint(v));
        // Whole values get a whole width that covers max - min + 1 values: 0 to 99 gives ceil(100
        // / 10) = 10, and 0 to 4 gives 1, making five buckets. Fractional values split the range
        // into ten equal parts. A single value gets width 1.
        double width = whole ? Math.max(1, Math.ceil((max - min + 1) / BUCKETS)) : max > min ? (max - min) / BUCKETS : 1;
        List<BucketRecord> buckets = new ArrayList<>();
        for (double low = min; low <= max && buckets.size() < BUCKETS; low += width) {
            BucketRecord bucket = new BucketRecord();
            bucket.minValue = low;
            bucket.maxValue = low + width;
            // The tenth bucket is closed at max, so the largest value falls inside it despite
            // rounding of low. Every other bucket is half-open, [low, low + width).
            boolean last = buckets.size() == BUCKETS - 1;
            // Each distinct value in the slice adds its occurrences to count and one to
            // distinctCount.
            values.subMap(low, true, last ? max : low + width, last).forEach((v, n) -> {
                bucket.count += n;
                bucket.distinctCount++;
            });
            buckets.add(bucket);
        }
        return buckets;
    }

    @Override
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        for (BucketRecord record : getBuckets()) {
            HistogramBucket bucket = new HistogramBucket(record);
            // description receives the average per distinct value, the lower bound and the upper
            // bound, in that order, so a replacement format needs three %s placeholders.
            lines.add(valueLabel + " ~" + number(bucket.getMidpoint()) + ": " + bucket.getCount() + " - "
                    + String.format(description, number(bucket.getCountPerDistinct()), number(record.minValue), number(record.maxValue)));
        }
        return lines;
    }

    private static String number(double value) {
        // Whole numbers below 1e15 print without decimals, so 3.0 becomes "3". Others print with
        // two decimals, so 2.5 becomes "2.50".
        return value == Math.rint(value) && Math.abs(value) < 1e15 ? String.valueOf((long) value) : String.format("%.2f", value);
    }
}
