/*
 * Extends the common saved counts with one field's name, kind, ratios and per-type records.
 */
package t3.stats.histogram.model;

import java.util.Map;
import java.util.TreeMap;

/**
 * The saved statistics of one field: its name and kind, its ratios and its types by name.
 */
public class DocumentRecord extends MaskingReport {
    private static final long serialVersionUID = 1L;

    public String name;

    /**
     * A TreeMap, so the types are kept and iterated in name order.
     */
    public Map<String, MaskableField> statsByType = new TreeMap<>();

    public double parentRatio;

    public double ancestorRatio;

    public String kind;
}
