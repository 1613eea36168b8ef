/*
 * Another dataset, reached from a named source dataset through column pairs; getPairs and
 * getColumnPairs return the same list. QueryModel adds these columns to the keys each dataset must
 * supply, and JoinResolver can resolve a join's parent name to this target dataset.
 */
package t3.utils.querymodel;

import java.util.List;

/**
 * One more dataset whose matching row joins each row of a join: its columns can be read in the
 * join's fields.
 */
public class JoinCondition {

    private final String sourceName;
    private final DatasetNode targetDataset;
    private final List<ColumnPair> pairs;

    public JoinCondition(String sourceName, DatasetNode targetDataset, List<ColumnPair> pairs) {
        this.sourceName = sourceName;
        this.targetDataset = targetDataset;
        this.pairs = pairs;
    }

    public String getSourceName() {
        return sourceName;
    }

    public DatasetNode getTargetDataset() {
        return targetDataset;
    }

    public List<ColumnPair> getPairs() {
        return pairs;
    }

    public List<ColumnPair> getColumnPairs() {
        return pairs;
    }
}
