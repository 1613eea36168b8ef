package stats.histogram;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import t3.stats.histogram.model.ArrayRecord;
import t3.stats.histogram.model.DocumentRecord;
import t3.stats.histogram.model.MaskableField;
import t3.stats.histogram.model.MaskingReport;
import app.utils.document.FieldType;

/**
 * A node of the schema statistics tree: fields (FieldNode) and their types (TypeStats) in turn.
 * count is how often the node was seen, ratio its global probability: the share of the documents
 * in which the path holds it.
 */
public abstract class StatsNode {

    StatsNode parent;
    long count;
    double ratio;

    protected StatsNode(StatsNode parent) {
        this.parent = parent;
    }

    /** The global ratio from the parent's: this node's share of the parent's count. */
    public void computeTotalRatio() {
        ratio = parent == null ? 1.0 : parent.ratio * count / (double) parent.count;
    }

    public void computeRatios() {
    }

    public abstract boolean hasChildren();

    public abstract MaskingReport toSerialized();

    protected void writeBase(MaskingReport record) {
        record.count = count;
        record.ratio = ratio;
    }

    public void readFrom(MaskingReport record) {
        count = record.count;
        ratio = record.ratio;
    }

    /** Builds the node that the record was written from (a field, or one of its types). */
    public static StatsNode createFromRecord(StatsNode parent, MaskingReport record) {
        if (record instanceof DocumentRecord) {
            return new FieldNode(parent, ((DocumentRecord) record).name).restoreFrom((DocumentRecord) record);
        }
        TypeStats type = NodeFactory.create((FieldNode) parent, FieldType.fromString(((MaskableField) record).type));
        type.readFrom(record instanceof ArrayRecord ? (ArrayRecord) record : (MaskableField) record);
        return type;
    }

    public StatsNode getParent() {
        return parent;
    }

    public long getOccurrences() {
        return count;
    }

    /** The documents in which the path holds this node: the global ratio of the root's count. */
    public long getContainingDocuments() {
        StatsNode root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        return Math.round(ratio * root.count);
    }

    public double getGlobalProbability() {
        return ratio;
    }

    /** The nodes from the root down to this one. */
    public List<StatsNode> getChildNodes() {
        LinkedList<StatsNode> path = new LinkedList<>();
        for (StatsNode node = this; node != null; node = node.parent) {
            path.addFirst(node);
        }
        return new ArrayList<>(path);
    }
}
