/*
 * Holds two column names, the first from the parent dataset and the second from the child.
 * getSourceColumn and getTargetColumn return the same two values under other names.
 */
package t3.utils.querymodel;

/**
 * A column of the parent (source) dataset that equals a column of the child (target) dataset.
 */
public class ColumnPair {

    private final String parentColumn;
    private final String childColumn;

    public ColumnPair(String parentColumn, String childColumn) {
        this.parentColumn = parentColumn;
        this.childColumn = childColumn;
    }

    public String getParentColumn() {
        return parentColumn;
    }

    public String getChildColumn() {
        return childColumn;
    }

    public String getSourceColumn() {
        return parentColumn;
    }

    public String getTargetColumn() {
        return childColumn;
    }
}
