package t3.stats.histogram.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The record of an array type: the "[*]" summary, the length statistics and one record per index.
 */
public class ArrayRecord extends MaskableField {
    public DocumentRecord summaryRecord;
    public List<StatsRecord> lengthStats = new ArrayList<>();
    public List<DocumentRecord> elements = new ArrayList<>();
}
