package t3.stats.histogram.model;

/**
 * One bucket of a histogram: the values in [minValue, maxValue), how many and how many distinct.
 */
public class BucketRecord {
    public long count;
    public long distinctCount;
    public double minValue;
    public double maxValue;
}
