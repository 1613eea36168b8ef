package t3.stats.histogram.builders;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.function.Function;

import t3.stats.histogram.model.StatsRecord;

/**
 * The distribution of dates by month, with the earliest and the latest.
 */
public class DateBuilder extends CountBuilder {

    private double earliest = Double.NaN;
    private double latest = Double.NaN;

    public DateBuilder(int id, Function<Object, Date> extractor) {
        super(id, value -> extractor.apply(value), value -> true);
        this.title = "Date Distribution";
        this.description = "%s of the dates are in %s.";
    }

    public DateBuilder withDistributionTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    protected void add(Object value) {
        Date date = (Date) value;
        SimpleDateFormat month = new SimpleDateFormat("yyyy-MM");
        month.setTimeZone(TimeZone.getTimeZone("UTC"));
        super.add(month.format(date));
        earliest = Double.isNaN(earliest) ? date.getTime() : Math.min(earliest, date.getTime());
        latest = Double.isNaN(latest) ? date.getTime() : Math.max(latest, date.getTime());
    }

    public Date getEarliest() {
        return Double.isNaN(earliest) ? null : new Date((long) earliest);
    }

    public Date getLatest() {
        return Double.isNaN(latest) ? null : new Date((long) latest);
    }

    @Override
    protected void write(StatsRecord record) {
        super.write(record);
        record.minimum = earliest;
        record.maximum = latest;
    }

    @Override
    protected void read(StatsRecord record) {
        super.read(record);
        earliest = record.minimum;
        latest = record.maximum;
    }
}
