/*
 * Holds the statistics of one type of a field. These are its occurrence count against the owner
 * field, the builders that each recorded value goes to, and the listeners told after a
 * LicenseSummary flush. Probabilities come from the parent's counters. Saving writes the common
 * counters, the type name and each builder's stats, and readFrom offers those stats back to the
 * builders.
 */
package stats.histogram;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import app.utils.document.FieldType;
import schema.stats.ReportListener;
import t3.stats.histogram.builders.StatsBuilder;
import t3.stats.histogram.model.MaskableField;
import t3.stats.histogram.model.MaskingReport;

/**
 * The statistics of one type of a field: how often the field has the type, and the statistics
 * builders that NodeFactory attached for the type, which take each value.
 */
public class TypeStats extends StatsNode {

    /**
     * The order matters: writeTo saves builder stats in this order, and the statistics view lists
     * them the same way.
     */
    protected final List<StatsBuilder> bins = new ArrayList<>();

    final FieldType type;

    private final List<ReportListener> listeners = new ArrayList<>();

    private LicenseSummary summary;

    public TypeStats(FieldNode owner, FieldType type) {
        super(owner);
        this.type = type;
    }

    public void addBuilder(StatsBuilder builder) {
        bins.add(builder);
    }

    public Stream streamStats() {
        return bins.stream();
    }

    protected void recordValue(Object value) {
        bins.forEach(builder -> builder.record(value));
    }

    public FieldType getType() {
        return type;
    }

    public String getTypeName() {
        return type.getDescription();
    }

    public String getImageKey() {
        // The enum constant's name, which the statistics view uses as the key for icon lookups.
        return type.name();
    }

    public FieldNode getOwnerField() {
        return (FieldNode) parent;
    }

    /** The probability that the owner field has this type. */
    public double getTypeProbability() {
        // For a field seen 10 times and this type 4 times, the result is 0.4; a parent count of 0
        // gives NaN or infinity.
        return (double) count / parent.count;
    }

    @Override
    public void computeTotalRatio() {
        // The parent's ratio must be computed first: a parent ratio of 0.5 times a type
        // probability of 0.4 gives 0.2.
        ratio = parent.ratio * getTypeProbability();
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    public LicenseSummary getLicenseSummary() {
        return summary;
    }

    public void attachSummary(LicenseSummary summary) {
        this.summary = summary;
    }

    public synchronized void addListener(ReportListener listener) {
        listeners.add(listener);
    }

    /** Tells the reports that describe this type that its values changed. */
    synchronized void notifyListeners() {
        // Runs on the thread that flushes and holds this lock, which addListener shares, so the
        // list cannot change during the loop.
        listeners.forEach(ReportListener::changed);
    }

    protected void writeTo(MaskableField record) {
        writeBase(record);
        record.type = type.toString();
        bins.forEach(builder -> record.stats.add(builder.getStats()));
    }

    @Override
    public void readFrom(MaskingReport report) {
        super.readFrom(report);
        MaskableField record = (MaskableField) report;
        // Each builder takes the first saved stat that its tryRestore accepts, and anyMatch stops
        // there; builders with no match keep their state.
        bins.forEach(builder -> record.stats.stream().anyMatch(builder::tryRestore));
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
