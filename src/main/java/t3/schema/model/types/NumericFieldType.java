package t3.schema.model.types;

/**
 * The minimum, maximum, average and count of zeros of a field's numbers (or of their lengths).
 */
public class NumericFieldType {

    private final String label;
    private final double minimum;
    private final double maximum;
    private final double average;
    private final long zeroCount;

    public NumericFieldType(String label, double minimum, double maximum, double average, long zeroCount) {
        this.label = label;
        this.minimum = minimum;
        this.maximum = maximum;
        this.average = average;
        this.zeroCount = zeroCount;
    }

    public String getLabel() {
        return label;
    }

    public double getMinimum() {
        return minimum;
    }

    public double getMaximum() {
        return maximum;
    }

    public double getAverage() {
        return average;
    }

    public long getZeroCount() {
        return zeroCount;
    }
}
