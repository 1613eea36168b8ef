package t3.schema.analysis;

import java.util.List;
import java.util.Optional;

import stats.histogram.ArrayNode;
import stats.histogram.FieldNode;
import stats.histogram.StatsNode;
import stats.histogram.TypeStats;
import t3.utils.gui.chart.data.ProbabilityEntry;

/**
 * The probability breakdown of a node: the types of a field (and how often it is not set), or the
 * types of the elements of an array.
 */
public final class ProbabilityHelper {

    public static final String NOT_SET = "Not set";

    private ProbabilityHelper() {
    }

    public static Optional<String> titleFor(StatsNode node) {
        if (node instanceof FieldNode) {
            return Optional.of("Field types");
        }
        if (node instanceof ArrayNode) {
            return Optional.of("Element types");
        }
        return Optional.empty();
    }

    public static void collectEntries(StatsNode node, List<ProbabilityEntry> entries) {
        FieldNode field = node instanceof FieldNode ? (FieldNode) node : node instanceof ArrayNode ? ((ArrayNode) node).getSummary() : null;
        if (field == null) {
            return;
        }
        for (Object child : field.getChildren()) {
            TypeStats type = (TypeStats) child;
            entries.add(new ProbabilityEntry(type.getTypeName(), type.getTypeProbability()));
        }
        if (node instanceof FieldNode && !field.isRoot() && field.getParentRatio() < 1) {
            entries.add(new ProbabilityEntry(NOT_SET, 1 - field.getParentRatio()));
        }
    }
}
