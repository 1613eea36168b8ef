/*
 * Builds the chart title and entries for a statistics node. A non-root field gets its type
 * probabilities scaled by how often the field occurs, plus a Not set share. An array gets its
 * summary field's type probabilities unscaled. Any other node, including the root field, gets no
 * title and adds no entries.
 */
package t3.schema.analysis;

import java.util.List;
import java.util.Optional;

import stats.histogram.ArrayNode;
import stats.histogram.FieldNode;
import stats.histogram.StatsNode;
import stats.histogram.TypeStats;
import t3.utils.gui.chart.data.ProbabilityEntry;

/**
 * The probability breakdown of a node: the types of a field (with "Not set" for the documents or
 * arrays without it), or the element types of an array.
 */
public final class ProbabilityHelper {

    public static final String NOT_SET = "Not set";

    private ProbabilityHelper() {
    }

    public static Optional<String> titleFor(StatsNode node) {
        if (node instanceof FieldNode && !((FieldNode) node).isRoot()) {
            return Optional.of("Field Type Probabilities");
        }
        if (node instanceof ArrayNode) {
            return Optional.of("Array Element Type Probabilities");
        }
        return Optional.empty();
    }

    public static void collectEntries(StatsNode node, List<ProbabilityEntry> entries) {
        if (node instanceof FieldNode && !((FieldNode) node).isRoot()) {
            FieldNode field = (FieldNode) node;
            // the summary of an array counts elements, of which there may be more than arrays
            double share = field.isSummary() ? 1.0 : field.getParentRatio();
            // Example: a field present in 80% of parent documents, with types string 0.75 and int
            // 0.25, yields Not set 0.2, string 0.6 and int 0.2, which sum to 1. A share of exactly
            // 1 adds no Not set entry.
            if (share < 1.0) {
                entries.add(new ProbabilityEntry(NOT_SET, 1.0 - share));
            }
            addTypes(field, share, entries);
        } else if (node instanceof ArrayNode) {
            // The summary's type probabilities already describe the elements, so they are used as
            // they are.
            addTypes(((ArrayNode) node).getSummary(), 1.0, entries);
        }
    }

    private static void addTypes(FieldNode field, double share, List<ProbabilityEntry> entries) {
        for (Object child : field.getChildren()) {
            TypeStats type = (TypeStats) child;
            // The cast expects every child of a field to be a TypeStats.
            entries.add(new ProbabilityEntry(type.getTypeName(), type.getTypeProbability() * share));
        }
    }
}
