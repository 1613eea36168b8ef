package t3.stats.histogram.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The record of one statistic of a type (top values, a histogram, a distribution): the builder's
 * id and kind, its texts, its counts by value and its buckets.
 */
public class StatsRecord {
    public int id;
    public String kind;
    public String title;
    public String description;
    public String valueLabel;
    public long total;
    public double minimum;
    public double maximum;
    public double sum;
    public long zeroCount;
    public Map<String, Long> counts = new LinkedHashMap<>();
    public List<BucketRecord> buckets = new ArrayList<>();
}
