/*
 * Feeds the length of each extracted text into a histogram. A null text stays null, so
 * StatsBuilder.record does not count it.
 */
package t3.stats.histogram.builders;

import java.util.function.Function;

/**
 * A histogram of the lengths of the texts that the extractor gives.
 */
public class LengthHistogramBuilder extends HistogramBuilder {

    public LengthHistogramBuilder(int id, Function<Object, String> extractor) {
        super(id, value -> {
            String text = extractor.apply(value);
            return text == null ? null : text.length();
        });
    }
}
