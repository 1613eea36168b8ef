/*
 * Collects statistics for the array values seen under one field. It keeps a length histogram of
 * each recorded array, a "[*]" summary field that tallies the types of every element whatever its
 * position, and one field per index created on demand. Element types come in through
 * getOrCreateElement or addSummaryType, and both raise the summary count. writeTo stores the
 * summary, length stats and elements in an ArrayRecord, and readFrom rebuilds them from one.
 */
package stats.histogram;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import t3.stats.histogram.builders.HistogramBuilder;
import t3.stats.histogram.builders.StatsBuilder;
import t3.stats.histogram.model.ArrayRecord;
import t3.stats.histogram.model.MaskableField;
import t3.stats.histogram.model.MaskingReport;
import app.utils.document.FieldType;

public class ArrayNode extends TypeStats {

    private static final int ARRAY_LENGTH_HISTOGRAM_ID = 127;


    /**
     * Shared child field named "[*]". Its count grows by one for each element type recorded, so it
     * holds the total number of elements across all arrays.
     */
    private FieldNode summary;


    /**
     * Per-index child fields. Position i always has the raw name String.valueOf(i), because
     * getOrCreateElement fills gaps in order.
     */
    private List<FieldNode> elements = new ArrayList<>();


    private final List<StatsBuilder> lengthStats = new ArrayList<>();


    public ArrayNode(FieldNode parentField) {
        super(parentField, FieldType.ARRAY);

        this.summary = new FieldNode(this, "[*]", LicenseAction.ARRAY_ELEMENTS_SUMMARY);

        // A null array is counted as length 0 rather than skipped, so every recorded value lands
        // in the histogram.
        this.lengthStats.add(new HistogramBuilder(ARRAY_LENGTH_HISTOGRAM_ID, (o) -> {
            return (o != null) ? ((List)o).size() : 0;})
                .withHistogramTitle("Array-Length Histogram")
                .withValueLabel("Array-Length")
                .withHistogramDescription("On average, there are %s arrays with a length inside the interval [%s, %s)."));
    }


    @Override
    public Stream streamStats() {
        // Length statistics come first, followed by the builders inherited through bins.
        return Stream.concat(this.lengthStats.stream(), this.bins.stream());
    }


    public FieldNode getSummary() {return this.summary;}


    public Collection getElements() {return this.elements;}


    @Override
    protected void recordValue(Object value) {
        List list = (List) value;

        // Length builders get the whole list, even when it is null; only the per-element step
        // below needs the null guard.
        this.lengthStats
                .forEach(builder -> builder.record(list));

        if (list != null) {
            // Each element goes to the inherited recordValue, so this node's other builders see
            // element values rather than the list.
            list.forEach(v -> super.recordValue(v));
        }
    }


    public TypeStats getOrCreateElement(FieldType type, int index) {

        // The summary is counted on every call, even when the element already exists.
        this.summary.accumulateOne(type);

        // Fills every missing index up to the requested one: with two elements and index 4, fields
        // "2", "3" and "4" are added.
        for (int i = this.elements.size(); i <= index; i ++) {
            elements.add(new FieldNode(this, String.valueOf(i), LicenseAction.ARRAY_ELEMENT));
        }

        return(this.elements.get(index)).accumulateOne(type);
    }


    public void addSummaryType(FieldType type) {
        this.summary.accumulateOne(type);
    }


    /** True when the arrays are elements of other arrays (their owner is an element or the summary). */
    public boolean isElementCollection() {
        return !getOwnerField().isDocField();
    }


    public final long getTotalCount() {
        return(this.summary.count);
    }


    public final double getAverageElementCount() {
        // Average elements per array: 12 elements over 4 arrays gives 3.0. With count zero, the
        // floating-point division yields NaN or infinity instead of throwing.
        return (double)this.summary.count / this.count;
    }


    @Override
    public String toString() {
        return "Array";
    }


    @Override
    public boolean hasChildren() {
// Only the per-index elements are checked; the summary field always exists and is not counted
// here.
return !this.elements.isEmpty();
    }


    public ArrayRecord toSerializedArray() {
        ArrayRecord arrayRecord = new ArrayRecord();
        writeTo(arrayRecord);
        return arrayRecord;
    }

    protected final void writeTo(ArrayRecord arrayRecord) {
        // Base state is written first, then the summary, the length stats, and the elements in
        // index order.
        super.writeTo(arrayRecord);

        arrayRecord.summaryRecord = this.summary.toSerializedNode();
        arrayRecord.lengthStats.addAll((Collection) this.lengthStats.stream()
                .map(builder -> builder.getStats())
                .collect(Collectors.toList()));

        arrayRecord.elements.addAll((Collection) this.elements.stream()
                .map(element -> element.toSerializedNode())
                .collect(Collectors.toList()));
    }

    @Override
    public void readFrom(MaskingReport record){
        ArrayRecord arrayRecord = (ArrayRecord)record;
        super.readFrom(arrayRecord);

        // Replaces the summary built in the constructor with the restored one.
        this.summary = (FieldNode)createFromRecord(this, arrayRecord.summaryRecord);

        // Each length builder takes the first stored record it accepts, because anyMatch stops at
        // the first tryRestore that returns true; no record is applied to a builder that accepts
        // none.
        this.lengthStats.forEach(builder -> {
            arrayRecord.lengthStats.stream()
                    .anyMatch(lengthRecord -> builder.tryRestore(lengthRecord));
        });

        // Replaces the element list wholesale, with record order becoming index order.
        this.elements = (List)
                arrayRecord.elements.stream()
                        .map(elementRecord -> (FieldNode)createFromRecord(this, elementRecord))
                        .collect(Collectors.toList());
    }

    @Override
    public MaskableField toSerializedStat() {
        return toSerializedArray();
    }


    @Override
    public MaskingReport toSerialized() {
        return toSerializedArray();
    }
}
