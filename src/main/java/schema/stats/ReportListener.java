package schema.stats;

import java.util.Map;
import java.util.stream.Collectors;

import stats.histogram.NumberStats;
import stats.histogram.TypeStats;
import t3.schema.model.types.NumericFieldType;
import t3.stats.histogram.builders.StatsBuilder;
import t3.stats.histogram.model.BucketRecord;
import t3.stats.histogram.model.StatsRecord;
import t3.utils.PluralUtils;

/**
 * Writes the statistics of a type into a report when the type is told of it: the top values with
 * their probabilities, the buckets of the histograms as bars, the earliest and latest dates, and
 * for numbers the minimum, maximum, average and zeros.
 */
public class ReportListener {

	private static final int TOP = 5;
	private static final int BAR = 30;

	final ReportBuilder report;
	final TypeStats type;

	public ReportListener(ReportBuilder report, TypeStats type) {
		this.report = report;
		this.type = type;
	}

	/** Adds the rows of the type's statistics to the report. */
	public void update() {
		for (Object item : (Iterable<?>) type.streamStats()::iterator) {
			StatsRecord stats = ((StatsBuilder) item).getStats();
			if (stats.total == 0) {
				continue;
			}
			report.addRow(stats.title, "", null);
			if (!stats.buckets.isEmpty()) {
				long most = stats.buckets.stream().mapToLong(bucket -> bucket.count).max().orElse(1);
				for (BucketRecord bucket : stats.buckets) {
					report.addRow(null, String.format("[%s, %s) %6d %s", number(bucket.minValue), number(bucket.maxValue), bucket.count,
							"#".repeat((int) Math.round(BAR * bucket.count / (double) Math.max(1, most)))), null);
				}
				if (type instanceof NumberStats && stats.valueLabel == null) {
					report.describeNumeric(type, new NumericFieldType("Value", stats.minimum, stats.maximum, stats.sum / stats.total, stats.zeroCount));
				}
			} else {
				for (Map.Entry<String, Long> entry : stats.counts.entrySet().stream().sorted(Map.Entry.<String, Long>comparingByValue().reversed())
						.limit(TOP).collect(Collectors.toList())) {
					String probability = PluralUtils.format(entry.getValue() / (double) stats.total);
					report.addRow(null, stats.description != null && stats.description.contains("`%s`")
							? String.format(stats.description, entry.getKey(), probability) : entry.getKey() + ": " + probability, null);
				}
				if ("DateBuilder".equals(stats.kind)) {
					report.addRow("Earliest", new java.util.Date((long) stats.minimum).toInstant().toString(), ReportBuilder.earliestDateDesc);
					report.addRow("Latest", new java.util.Date((long) stats.maximum).toInstant().toString(), ReportBuilder.latestDateDesc);
				}
			}
		}
	}

	private static String number(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.2f", value);
	}
}
