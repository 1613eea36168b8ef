/*
 * Gives the selection that a built statement runs, which renders its own SQL.
 */
package t3.sqlnosql;

/**
 * A built statement: its query, rendered by toSqlString.
 */
public interface SqlStatement {

    ColumnSelection getQuery();
}
