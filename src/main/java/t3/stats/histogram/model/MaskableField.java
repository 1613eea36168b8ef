package t3.stats.histogram.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The record of the statistics of one type of a field: the type, its statistics, the counts of
 * the exact number types (numbers) and the fields inside (objects).
 */
public class MaskableField extends MaskingReport {
    public String type;
    public List<StatsRecord> stats = new ArrayList<>();
    public Map<String, Long> subtypes = new LinkedHashMap<>();
    public List<DocumentRecord> fields = new ArrayList<>();
}
