/*
 * Only holds the name; joins, column nodes and metadata lookups refer to a dataset by this name.
 */
package t3.utils.querymodel;

/**
 * A named source of rows of a query model: a table, a SQL query or a placeholder.
 */
public abstract class DatasetNode {

    private final String name;

    protected DatasetNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
