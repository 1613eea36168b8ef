/*
 * Extends the saved form of a field type with the data an array type adds, in serializable public
 * fields.
 */
package t3.stats.histogram.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved statistics of an array type: the "[*]" summary, the length statistics and one field per index.
 */
public class ArrayRecord extends MaskableField {
    private static final long serialVersionUID = 1L;

    public DocumentRecord summaryRecord;

    public List<StatsRecord> lengthStats = new ArrayList<>();

    public List<DocumentRecord> elements = new ArrayList<>();
}
