/*
 * Serializable base of every saved statistics record, holding the shared counts and ratio as
 * public fields.
 */
package t3.stats.histogram.model;

import java.io.Serializable;

/**
 * The saved form of a statistics node: its occurrences, global probability and containing documents.
 * The subclasses add what their kind of node holds.
 */
public abstract class MaskingReport implements Serializable {
    /**
     * A fixed UID keeps earlier saved forms readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public long count;

    public double ratio;

    public long documents;
}
