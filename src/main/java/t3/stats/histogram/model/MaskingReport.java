package t3.stats.histogram.model;

/**
 * The record of one node of the schema statistics: how often it was seen and its global ratio.
 */
public class MaskingReport {
    public long count;
    public double ratio;
}
