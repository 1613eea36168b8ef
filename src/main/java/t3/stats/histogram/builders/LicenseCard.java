package t3.stats.histogram.builders;

import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The top values of a type (strings, numbers, referenced collections, UUIDs...).
 */
public class LicenseCard extends CountBuilder {

    public LicenseCard(int id, Function<Object, ?> extractor) {
        this(id, extractor, value -> true);
    }

    public LicenseCard(int id, Function<Object, ?> extractor, Predicate<Object> filter) {
        super(id, extractor, filter);
    }

    public LicenseCard withTopValuesTitle(String title) {
        this.title = title;
        return this;
    }

    public LicenseCard withTopValuesDescription(String description) {
        this.description = description;
        return this;
    }
}
