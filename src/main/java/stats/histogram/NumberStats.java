/*
 * Gathers number statistics for one field. addCount tallies occurrences per exact numeric type,
 * and recordValue keeps a running value count, zero count, sum, minimum and maximum. The getters
 * derive the type name and the average from these. toSerializedStat and readFrom copy the same
 * fields to and from a NumberRecord after the common type data.
 */
package stats.histogram;

import java.util.EnumMap;
import java.util.Map;

import app.utils.document.FieldType;
import t3.schema.model.types.NumericFieldType;
import t3.stats.histogram.model.MaskableField;
import t3.stats.histogram.model.MaskingReport;
import t3.stats.histogram.model.NumberRecord;

/**
 * The one number type of a field: it counts each exact numeric type (Double, Int32, Int64,
 * Decimal128) and sums up the values.
 */
public class NumberStats extends TypeStats implements NumericFieldType {

    /**
     * EnumMap keeps its keys in enum order; the map's size decides the shown type name.
     */
    private final Map<FieldType, Long> subtypes = new EnumMap<>(FieldType.class);
    /**
     * Counts the values recorded; this is kept apart from count, which counts occurrences through
     * addCount.
     */
    private long values;
    private long zeros;
    private double minimum = Double.NaN;
    private double maximum = Double.NaN;
    private double sum;

    public NumberStats(FieldNode owner) {
        super(owner, FieldType.NUMBER);
    }

    public void addCount(FieldType type, long count) {
        // After addCount(Int32, 3) and then addCount(Double, 2), count is 5 and the map holds both
        // types, so getTypeName answers "Number".
        this.count += count;
        subtypes.merge(type, count, Long::sum);
    }

    public Map<FieldType, Long> getSubtypes() {
        return subtypes;
    }

    /** The exact type when all numbers have one, else "Number". */
    @Override
    public String getTypeName() {
        return subtypes.size() == 1 ? subtypes.keySet().iterator().next().getDescription() : "Number";
    }

    @Override
    protected void recordValue(Object value) {
        super.recordValue(value);
        double number = ((Number) value).doubleValue();
        // Values 3, 0 and -2 leave values 3, zeros 1, sum 1, minimum -2 and maximum 3, so the
        // average is 1/3.
        values++;
        zeros += number == 0 ? 1 : 0;
        sum += number;
        // The first value sets both bounds, because Math.min and Math.max with the initial NaN
        // would stay NaN.
        minimum = values == 1 ? number : Math.min(minimum, number);
        maximum = values == 1 ? number : Math.max(maximum, number);
    }

    @Override
    public String getLabel() {
        return "Value";
    }

    @Override
    public double getMinimum() {
        return minimum;
    }

    @Override
    public double getMaximum() {
        return maximum;
    }

    @Override
    public double getAverage() {
        // This is double division: with no values recorded, 0.0 / 0 gives NaN.
        return sum / values;
    }

    @Override
    public long getZeroCount() {
        return zeros;
    }

    @Override
    public MaskableField toSerializedStat() {
        NumberRecord record = new NumberRecord();
        writeTo(record);
        subtypes.forEach((type, n) -> record.subtypes.put(type.toString(), n));
        record.values = values;
        record.zeros = zeros;
        record.minimum = minimum;
        record.maximum = maximum;
        record.sum = sum;
        return record;
    }

    @Override
    public void readFrom(MaskingReport report) {
        super.readFrom(report);
        NumberRecord record = (NumberRecord) report;
        // FieldType.fromString reads back the names written with toString in toSerializedStat.
        record.subtypes.forEach((type, n) -> subtypes.put(FieldType.fromString(type), n));
        values = record.values;
        zeros = record.zeros;
        minimum = record.minimum;
        maximum = record.maximum;
        sum = record.sum;
    }
}
