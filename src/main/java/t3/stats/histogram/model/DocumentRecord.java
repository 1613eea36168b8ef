package t3.stats.histogram.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The record of one field: its name and kind, its ratios and the records of its types.
 */
public class DocumentRecord extends MaskingReport {
    public String name;
    public Map<String, MaskableField> statsByType = new LinkedHashMap<>();
    public double parentRatio;
    public double ancestorRatio;
    public String kind;
}
