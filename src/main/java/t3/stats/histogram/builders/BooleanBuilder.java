/*
 * Counts true and false values, each keyed by its string form.
 */
package t3.stats.histogram.builders;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * How many values are true and how many false.
 */
public class BooleanBuilder extends StatsBuilder {

    public BooleanBuilder(int id, Function extractor) {
        super(id, extractor, null, "Boolean Values");
    }

    @Override
    public List<String> describe() {
        // Once anything is counted, both lines always appear and a missing key shows as 0. For
        // example, 3 true of 4 gives "true: 3 (75.0%)" and "false: 1 (25.0%)".
        return total == 0 ? List.of() : Stream.of("true", "false")
                .map(key -> key + ": " + counts.getOrDefault(key, 0L) + " (" + percent(counts.getOrDefault(key, 0L), total) + ")")
                .collect(Collectors.toList());
    }
}
