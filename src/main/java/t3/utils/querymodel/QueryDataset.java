/*
 * Holds the SQL text, which getSql and getQuery both return; MetadataProvider wraps it as a
 * subquery to read its columns.
 */
package t3.utils.querymodel;

/**
 * The rows of a SQL query of the user's, read as a dataset.
 */
public class QueryDataset extends DatasetNode {

    private final String sql;

    public QueryDataset(String name, String sql) {
        super(name);
        this.sql = sql;
    }

    public String getSql() {
        return sql;
    }

    public String getQuery() {
        return sql;
    }
}
