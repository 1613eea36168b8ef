package t3.stats.histogram.builders;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import t3.stats.histogram.model.BucketRecord;
import t3.stats.histogram.model.StatsRecord;

/**
 * A histogram of numbers (values, lengths) in up to ten buckets between the least and the greatest
 * value, with the minimum, maximum, average and the count of zeros.
 */
public class HistogramBuilder extends StatsBuilder {

    private static final int BUCKETS = 10;

    private final List<Double> values = new ArrayList<>();
    private StatsRecord restored;

    public HistogramBuilder(int id, Function<Object, ? extends Number> extractor) {
        super(id, extractor, value -> true);
        this.title = "Histogram";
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
    protected void add(Object value) {
        values.add(((Number) value).doubleValue());
        restored = null;
    }

    @Override
    protected void write(StatsRecord record) {
        if (restored != null) {
            record.total = restored.total;
            record.minimum = restored.minimum;
            record.maximum = restored.maximum;
            record.sum = restored.sum;
            record.zeroCount = restored.zeroCount;
            record.buckets.addAll(restored.buckets);
            return;
        }
        record.total = values.size();
        if (values.isEmpty()) {
            return;
        }
        double min = values.stream().mapToDouble(Double::doubleValue).min().getAsDouble();
        double max = values.stream().mapToDouble(Double::doubleValue).max().getAsDouble();
        record.minimum = min;
        record.maximum = max;
        record.sum = values.stream().mapToDouble(Double::doubleValue).sum();
        record.zeroCount = values.stream().filter(v -> v == 0).count();
        boolean integral = values.stream().allMatch(v -> v == Math.rint(v));
        double width = integral ? Math.max(1, Math.ceil((max - min + 1) / BUCKETS)) : (max - min) / BUCKETS;
        int count = width == 0 ? 1 : integral ? (int) Math.ceil((max - min + 1) / width) : BUCKETS;
        List<List<Double>> buckets = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            buckets.add(new ArrayList<>());
        }
        for (double value : values) {
            buckets.get(width == 0 ? 0 : Math.min(count - 1, (int) ((value - min) / width))).add(value);
        }
        for (int i = 0; i < count; i++) {
            BucketRecord bucket = new BucketRecord();
            bucket.count = buckets.get(i).size();
            bucket.distinctCount = buckets.get(i).stream().distinct().count();
            bucket.minValue = min + i * width;
            bucket.maxValue = width == 0 ? min + 1 : min + (i + 1) * width;
            record.buckets.add(bucket);
        }
    }

    @Override
    protected void read(StatsRecord record) {
        values.clear();
        restored = record;
    }
}
