/*
 * Saved state of one builder. keys and counts are parallel lists, with index i pairing a key with
 * its count.
 */
package t3.stats.histogram.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved state of one statistics builder (by its id): the values it counted (keys and counts,
 * count being their total) or its histogram buckets.
 */
public class StatsRecord extends MaskingReport {
    private static final long serialVersionUID = 1L;

    public int id;

    public List<String> keys = new ArrayList<>();

    public List<Long> counts = new ArrayList<>();

    /**
     * Among the builders shown, only HistogramBuilder fills it; the others leave it empty.
     */
    public List<BucketRecord> buckets = new ArrayList<>();
}
