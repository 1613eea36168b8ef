/*
 * A plain serializable bucket that HistogramBuilder fills and later reads back after a restore.
 */
package t3.stats.histogram.model;

import java.io.Serializable;

/**
 * One saved histogram bucket: the values in [minValue, maxValue) and how many distinct ones.
 */
public class BucketRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    public long count;

    /**
     * Counts distinct values, while count adds up all their occurrences.
     */
    public long distinctCount;

    public double minValue;

    public double maxValue;
}
