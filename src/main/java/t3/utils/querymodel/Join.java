/*
 * Links a parent dataset, by name, to a subject dataset through column pairs, and carries extra
 * JoinConditions. The source and target getters return the parent name and the subject.
 */
package t3.utils.querymodel;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a dataset (the subject) that belong to a row of the parent dataset, by equal
 * columns; the root join has no parent.
 */
public class Join {

    /**
     * Null for the root join; QueryModel and JoinResolver treat null as no parent.
     */
    private final String parentName;
    private final DatasetNode subject;
    private final List<ColumnPair> columnPairs;
    /**
     * Starts empty and is filled through the list that getConditions returns.
     */
    private final List<JoinCondition> conditions = new ArrayList<>();

    public Join(String parentName, DatasetNode subject, List<ColumnPair> columnPairs) {
        this.parentName = parentName;
        this.subject = subject;
        // Stored as passed, so later changes to the caller's list show here.
        this.columnPairs = columnPairs;
    }

    public String getParentName() {
        return parentName;
    }

    public String getSourceName() {
        return parentName;
    }

    public DatasetNode getSubject() {
        return subject;
    }

    public DatasetNode getTargetDataset() {
        return subject;
    }

    public List<ColumnPair> getColumnPairs() {
        return columnPairs;
    }

    public List<JoinCondition> getConditions() {
        return conditions;
    }
}
