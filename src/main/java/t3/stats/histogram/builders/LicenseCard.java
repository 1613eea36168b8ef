/*
 * Counts values by their string form and describes the most frequent ones through a format that
 * receives the value and its share of all counted values.
 */
package t3.stats.histogram.builders;

import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Top values: how often each value occurs; the 20 most frequent are kept.
 */
public class LicenseCard extends StatsBuilder {

    private static final int TOP = 20;

    private String description = "The value `%s` occurs with %s probability.";

    public LicenseCard(int id, Function extractor) {
        this(id, extractor, null);
    }

    public LicenseCard(int id, Function extractor, Predicate filter) {
        super(id, extractor, filter, "Top Values");
    }

    public LicenseCard withTopValuesTitle(String title) {
        this.title = title;
        return this;
    }

    public LicenseCard withTopValuesDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * getStats saves only these 20 keys while count keeps the full total, so after a restore the
     * percentages still refer to every counted value.
     */
    @Override
    int limit() {
        return TOP;
    }

    @Override
    public List<String> describe() {
        // Ties in frequency are broken by key, so the cut at 20 falls in the same place on every
        // call.
        return sortedCounts().stream().limit(TOP)
                .map(e -> String.format(description, e.getKey(), percent(e.getValue(), total)) + " (" + e.getValue() + ")")
                .collect(Collectors.toList());
    }
}
