/*
 * Counts dates by calendar month and describes them as a header naming the first and last month,
 * followed by one line per month in order.
 */
package t3.stats.histogram.builders;

import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * The distribution of dates by month (UTC), with the earliest and the latest month.
 */
public class DateBuilder extends StatsBuilder {

    /**
     * Formatting in UTC keeps a date's month independent of the machine's time zone. "yyyy-MM"
     * keys sort chronologically as text for four-digit years.
     */
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyy-MM").withZone(ZoneOffset.UTC);

    public DateBuilder(int id, Function extractor) {
        super(id, extractor, null, "Date Distribution");
    }

    public DateBuilder withDistributionTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    void add(Object value) {
        // The extractor must give java.util.Date values, or the cast throws ClassCastException.
        // For example, a Date at 2021-03-15T10:00Z is counted under "2021-03".
        super.add(MONTH.format(((Date) value).toInstant()));
    }

    @Override
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        // Copying into a TreeMap orders the months, since counts is a HashMap.
        TreeMap<String, Long> months = new TreeMap<>(counts);
        if (!months.isEmpty()) {
            lines.add("Earliest: " + months.firstKey() + ", latest: " + months.lastKey());
        }
        months.forEach((month, count) -> lines.add(month + ": " + count + " (" + percent(count, total) + ")"));
        return lines;
    }
}
