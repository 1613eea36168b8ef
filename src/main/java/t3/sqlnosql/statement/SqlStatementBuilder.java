/*
 * Collects a target table through setTarget or from, then build turns a QueryBuilder's alias,
 * columns, value-list filter and limit into an immutable Select. The FROM and WHERE text is
 * rendered at build time, so later setTarget calls do not change selects already built. Column
 * names are quoted only when toSqlString runs, through the enclosing builder's quote method.
 */
package t3.sqlnosql.statement;

import java.util.List;
import java.util.stream.Collectors;

import t3.sqlnosql.ColumnSelection;
import t3.sqlnosql.SelectQuery;
import t3.sqlnosql.SqlStatement;
import t3.sqlnosql.query.ColumnRef;
import t3.sqlnosql.query.Expression;
import t3.sqlnosql.query.ValueList;
import t3.sqlnosql.query.QueryBuilder;
import t3.sqlnosql.tosql.SqlColumn;

/**
 * Renders a select of a table in the database's dialect: SELECT columns FROM [qualifier.]table
 * [AS alias] [WHERE ...] [LIMIT n], with identifiers quoted by the database's quote string. The
 * qualifier is the table's schema, or its database where the server has no schemas (MariaDB).
 */
public class SqlStatementBuilder {

    private final String quote;
    private String qualifier;
    private String table;

    public SqlStatementBuilder(String quote) {
        // A null or blank quote string means identifiers go out unquoted.
        this.quote = quote == null || quote.isBlank() ? "" : quote;
    }

    /** the table and its schema (or database); without a table the query's alias names it */
    public SqlStatementBuilder setTarget(String qualifier, String table) {
        this.qualifier = qualifier;
        this.table = table;
        return this;
    }

    public SqlStatementBuilder from(String qualifier, String table) {
        return setTarget(qualifier, table);
    }

    public String quote(String identifier) {
        // A quote character inside the identifier is doubled, so with " the name a"b becomes
        // "a""b". With no quote string the name is returned as it is, except that NUL characters
        // are dropped.
        return quote + identifier.replace(quote.isEmpty() ? "\0" : quote, quote + quote) + quote;
    }

    public Select build(QueryBuilder query) {
        String prefix = qualifier != null && !qualifier.isEmpty() ? quote(qualifier) + "." : "";
        // With the quote ` and qualifier shop, table orders and alias o, this gives
        // `shop`.`orders` AS `o`. The alias is left out when it is null or equal to the table, and
        // with no table the alias alone names it.
        String from = table == null || table.isEmpty() ? prefix + quote(query.alias)
                : prefix + quote(table) + (query.alias == null || query.alias.equals(table) ? "" : " AS " + quote(query.alias));
        return new Select(from, (List<String>) query.columns, where(query.type), query.limit);
    }

    /**
     * The filter of a value list of column tuples: (c1, c2) IN ((?, ?), (?, ?), ...), one tuple of
     * parameters a row of key values.
     */
    private String where(Expression type) {
        if (!(type instanceof ValueList) || ((ValueList) type).values.isEmpty()) {
            return "";
        }
        List<?> tuples = ((ValueList) type).values;
        List<?> columns = ((t3.sqlnosql.query.ColumnSelection) tuples.get(0)).items;
        String names = columns.stream().map(c -> quote(((ColumnRef) c).name)).collect(Collectors.joining(", "));
        String tuple = "(" + String.join(", ", java.util.Collections.nCopies(columns.size(), "?")) + ")";
        // Every tuple takes its column list from the first value, so all values must share that
        // list. With columns a and b and three values, the filter is WHERE (a, b) IN ((?, ?), (?,
        // ?), (?, ?)), and six parameters must be bound in row order.
        return " WHERE (" + names + ") IN (" + String.join(", ", java.util.Collections.nCopies(tuples.size(), tuple)) + ")";
    }

    /** a select statement of the builder's table */
    public final class Select implements SelectQuery, SqlStatement {
        private final String table;
        private final List<String> columns;
        private final String where;
        private final int limit;

        Select(String table, List<String> columns, String where, int limit) {
            this.table = table;
            this.columns = columns;
            this.where = where;
            this.limit = limit;
        }

        @Override
        public SelectQuery ofColumnList(List<SqlColumn> columns) {
            return new Select(table, columns.stream().map(SqlColumn::getName).collect(Collectors.toList()), where, limit);
        }

        @Override
        public ColumnSelection getQuery() {
            return this;
        }

        @Override
        public String toSqlString() {
            String list = columns.isEmpty() ? "*" : columns.stream().map(SqlStatementBuilder.this::quote).collect(Collectors.joining(", "));
            // An empty column list selects *, and any limit of 0 or more is appended, so 0 gives
            // LIMIT 0.
            return "SELECT " + list + " FROM " + table + where + (limit >= 0 ? " LIMIT " + limit : "");
        }
    }
}
