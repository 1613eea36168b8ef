package t3.stats.histogram.builders;

import java.util.function.Function;

/**
 * How many values are true and how many false.
 */
public class BooleanBuilder extends CountBuilder {

    public BooleanBuilder(int id, Function<Object, ?> extractor) {
        super(id, extractor, value -> true);
        this.title = "True/False";
        this.description = "The value `%s` occurs with %s probability.";
    }
}
