/*
 * Saved summary of numeric values: per-subtype counts, value count, zeros, range and sum.
 */
package t3.stats.histogram.model;

import java.util.Map;
import java.util.TreeMap;

/**
 * The saved statistics of the number type: the count of each exact numeric type and the value summary.
 */
public class NumberRecord extends MaskableField {
    private static final long serialVersionUID = 1L;

    /**
     * A TreeMap, so subtypes are kept in name order.
     */
    public Map<String, Long> subtypes = new TreeMap<>();

    public long values;

    public long zeros;

    public double minimum;

    public double maximum;

    public double sum;
}
