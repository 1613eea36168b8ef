package stats.histogram;

import java.util.Map;
import java.util.TreeMap;

import t3.stats.histogram.model.MaskableField;
import t3.stats.histogram.model.MaskingReport;
import app.utils.document.FieldType;

/**
 * The NUMBER type of a field, which counts every numeric type and keeps the count of each exact
 * type (Double, Int32, Int64, Decimal128).
 */
public class NumberStats extends TypeStats {

    private final Map<String, Long> subtypes = new TreeMap<>();

    public NumberStats(FieldNode owner) {
        super(owner, FieldType.NUMBER);
    }

    public void addCount(FieldType type, long count) {
        this.count += count;
        subtypes.merge(type.getDescription(), count, Long::sum);
    }

    /** "Number": the type stands for all numeric types. */
    @Override
    public String getTypeName() {
        return "Number";
    }

    /** The counts by exact type. */
    public Map<String, Long> getSubtypes() {
        return subtypes;
    }

    @Override
    protected void writeTo(MaskableField record) {
        super.writeTo(record);
        record.subtypes.putAll(subtypes);
    }

    @Override
    public void readFrom(MaskingReport record) {
        super.readFrom(record);
        subtypes.clear();
        subtypes.putAll(((MaskableField) record).subtypes);
    }
}
