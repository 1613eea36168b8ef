/*
 * Counts, for one field, each type it was seen with and each parent type it was seen under, as two
 * separate tallies that each call to record bumps by one.
 */
package t3.utils.stats;

import java.util.LinkedHashMap;
import java.util.Map;

import app.utils.document.FieldType;

/**
 * Type statistics of one field over sample documents, kept as a node attribute: how often each
 * type was seen, and under which parent types. Keys stay in first-seen order, so the first key is
 * the type seen first.
 */
public class DocumentTypeStats {

    public final Map<FieldType, Integer> types = new LinkedHashMap<>();

    public final Map<FieldType, Integer> parentTypes = new LinkedHashMap<>();

    /**
     * Records one value of the given type under a parent of the given type.
     */
    public void record(FieldType type, FieldType parentType) {
        // merge stores 1 for a new key and adds 1 otherwise: recording type a twice and type b
        // once, all under parent p, gives types {a=2, b=1} and parentTypes {p=3}, so both maps
        // always sum to the same total.
        types.merge(type, 1, Integer::sum);
        parentTypes.merge(parentType, 1, Integer::sum);
    }
}
