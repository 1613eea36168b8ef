/*
 * An immutable pair of a chart key and its probability. The Number is stored as given, with no
 * check that it lies between 0 and 1.
 */
package t3.utils.gui.chart.data;

/**
 * One slice of a probability chart: its key and its probability (0 to 1).
 */
public class ProbabilityEntry {

    private final String key;
    private final Number probability;

    public ProbabilityEntry(String key, Number probability) {
        this.key = key;
        this.probability = probability;
    }

    public String getKey() {
        return key;
    }

    public Number getProbability() {
        return probability;
    }
}
