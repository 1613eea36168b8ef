package t3.stats.histogram.builders;

import java.util.function.Function;

/**
 * How many binary values have each subtype.
 */
public class BinarySubtypeBuilder extends CountBuilder {

    public BinarySubtypeBuilder(int id, Function<Object, ?> extractor) {
        super(id, extractor, value -> true);
        this.title = "Binary Subtypes";
        this.description = "The subtype `%s` occurs with %s probability.";
    }
}
