package stats.histogram;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import schema.stats.ReportListener;
import t3.stats.histogram.builders.StatsBuilder;
import t3.stats.histogram.model.MaskableField;
import t3.stats.histogram.model.MaskingReport;
import app.utils.document.FieldType;

/**
 * The statistics of one type of a field: how often the field had the type, and the statistics
 * builders that its values are recorded into.
 */
public class TypeStats extends StatsNode {

    final FieldType type;
    final List<StatsBuilder> bins = new ArrayList<>();
    private final List<ReportListener> listeners = new ArrayList<>();
    private LicenseSummary summary;

    public TypeStats(FieldNode owner, FieldType type) {
        super(owner);
        this.type = type;
    }

    public void addBuilder(StatsBuilder builder) {
        bins.add(builder);
    }

    protected void recordValue(Object value) {
        bins.forEach(builder -> builder.record(value));
    }

    public Stream streamStats() {
        return bins.stream();
    }

    LicenseSummary getLicenseSummary() {
        return summary;
    }

    void attachSummary(LicenseSummary summary) {
        this.summary = summary;
    }

    public FieldType getType() {
        return type;
    }

    public String getTypeName() {
        return type.getDescription();
    }

    public FieldNode getOwnerField() {
        return (FieldNode) parent;
    }

    /** The share of the field's occurrences that had this type. */
    public double getTypeProbability() {
        return parent.count == 0 ? 0 : count / (double) parent.count;
    }

    /** The key of the type's icon in the IconRegistry. */
    public String getImageKey() {
        return "type." + type.name().toLowerCase();
    }

    /** The listener writes the type's statistics into its report at once. */
    public void addListener(ReportListener listener) {
        listeners.add(listener);
        listener.update();
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    protected void writeTo(MaskableField record) {
        writeBase(record);
        record.type = type.toString();
        bins.forEach(builder -> record.stats.add(builder.getStats()));
    }

    @Override
    public void readFrom(MaskingReport record) {
        super.readFrom(record);
        // each builder restores from the first record it accepts
        bins.forEach(builder -> ((MaskableField) record).stats.stream().anyMatch(builder::tryRestore));
    }

    public MaskableField toSerializedStat() {
        MaskableField record = new MaskableField();
        writeTo(record);
        return record;
    }

    @Override
    public MaskingReport toSerialized() {
        return toSerializedStat();
    }

    @Override
    public String toString() {
        return getTypeName();
    }
}
