/*
 * Saved state of one field type; subclasses such as ArrayRecord and NumberRecord add type-specific
 * data.
 */
package t3.stats.histogram.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved statistics of one type of a field: the type (FieldType.toString), the records of its
 * statistics builders and, for a sub-document, its fields.
 */
public class MaskableField extends MaskingReport {
    private static final long serialVersionUID = 1L;

    public String type;

    /**
     * Holds one StatsRecord per builder, each matched back to its builder by id.
     */
    public List<StatsRecord> stats = new ArrayList<>();

    public List<DocumentRecord> fields = new ArrayList<>();
}
