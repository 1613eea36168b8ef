package t3.stats.histogram.builders;

import java.util.function.Function;

/**
 * A histogram of the lengths of texts (strings, code, regular expressions, symbols).
 */
public class LengthHistogramBuilder extends HistogramBuilder {

    public LengthHistogramBuilder(int id, Function<Object, String> extractor) {
        super(id, value -> {
            String text = extractor.apply(value);
            return text == null ? null : text.length();
        });
    }

    @Override
    public LengthHistogramBuilder withHistogramTitle(String title) {
        super.withHistogramTitle(title);
        return this;
    }

    @Override
    public LengthHistogramBuilder withValueLabel(String valueLabel) {
        super.withValueLabel(valueLabel);
        return this;
    }

    @Override
    public LengthHistogramBuilder withHistogramDescription(String description) {
        super.withHistogramDescription(description);
        return this;
    }
}
