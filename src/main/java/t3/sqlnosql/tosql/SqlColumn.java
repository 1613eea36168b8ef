/*
 * Wraps a column name that is set once and only read afterwards.
 */
package t3.sqlnosql.tosql;

/**
 * A result column of a select statement.
 */
public class SqlColumn {

    private final String name;

    public SqlColumn(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
