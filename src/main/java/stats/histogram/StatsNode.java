/*
 * Forms the base of the statistics tree. Each node links up to its parent, counts occurrences and
 * the documents that hold it, and keeps a ratio that subclasses fill through computeRatios and
 * computeTotalRatio. writeBase and readFrom copy these three values to and from a MaskingReport.
 * createFromRecord rebuilds a field or a type node from a saved record.
 */
package stats.histogram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.utils.document.FieldType;
import t3.stats.histogram.model.DocumentRecord;
import t3.stats.histogram.model.MaskableField;
import t3.stats.histogram.model.MaskingReport;

/**
 * A node of the statistics tree: a field (FieldNode) or one type of a field (TypeStats). It counts its
 * occurrences and the documents that hold it, and keeps its global probability (ratio).
 */
public abstract class StatsNode {

    /**
     * Null for the root; getChildNodes walks these links upwards.
     */
    final StatsNode parent;

    long count;

    double ratio;

    long documents;

    /**
     * Starts at -1 so that document number 0 still counts the first time it is seen.
     */
    private long lastDocument = -1;

    protected StatsNode(StatsNode parent) {
        this.parent = parent;
    }

    public StatsNode getParent() {
        return parent;
    }

    /** Counts the document (numbered by the caller) once, however often the node occurs in it. */
    public void countDocument(long document) {
        // Only the last document is remembered, so calls with 5, 5, 6 give 2 documents; all
        // occurrences in one document must come before those of the next.
        if (document != lastDocument) {
            lastDocument = document;
            documents++;
        }
    }

    public void computeRatios() {
    }

    public void computeTotalRatio() {
    }

    public abstract boolean hasChildren();

    public abstract MaskingReport toSerialized();

    public long getOccurrences() {
        return count;
    }

    public long getContainingDocuments() {
        return documents;
    }

    public double getGlobalProbability() {
        return ratio;
    }

    /** The nodes from the top of the tree down to this one, this one last. */
    public List<StatsNode> getChildNodes() {
        // Collects from this node up to the root and then reverses the list: for root R, its type
        // T and a field F of T, F answers [R, T, F].
        List<StatsNode> path = new ArrayList<>();
        for (StatsNode node = this; node != null; node = node.parent) {
            path.add(node);
        }
        Collections.reverse(path);
        return path;
    }

    protected void writeBase(MaskingReport record) {
        record.count = count;
        record.ratio = ratio;
        record.documents = documents;
    }

    public void readFrom(MaskingReport record) {
        // lastDocument is not saved, so a restored node starts again at -1.
        count = record.count;
        ratio = record.ratio;
        documents = record.documents;
    }

    /** The node that a record saved: a field for a DocumentRecord, else the type its record names. */
    public static StatsNode createFromRecord(StatsNode parent, MaskingReport record) {
        if (record instanceof DocumentRecord) {
            DocumentRecord field = (DocumentRecord) record;
            // LicenseAction.valueOf throws IllegalArgumentException for a kind name that is not
            // one of its constants.
            return new FieldNode(parent, field.name, LicenseAction.valueOf(field.kind)).restoreFrom(field);
        }
        // A type record needs a FieldNode parent; NodeFactory makes the type from the saved type
        // name before it reads the counters and builder stats.
        TypeStats type = NodeFactory.create((FieldNode) parent, FieldType.fromString(((MaskableField) record).type));
        type.readFrom(record);
        return type;
    }
}
