/*
 * Counts binary values by subtype and describes them as lines like "Subtype 0: 8 (80.0%)", the
 * most frequent subtype first, with shares of all counted values.
 */
package t3.stats.histogram.builders;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * How many binary values there are of each subtype.
 */
public class BinarySubtypeBuilder extends StatsBuilder {

    public BinarySubtypeBuilder(int id, Function extractor) {
        super(id, extractor, null, "Binary Subtypes");
    }

    @Override
    public List<String> describe() {
        return sortedCounts().stream()
                .map(e -> "Subtype " + e.getKey() + ": " + e.getValue() + " (" + percent(e.getValue(), total) + ")")
                .collect(Collectors.toList());
    }
}
