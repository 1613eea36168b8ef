package t3.sqlnosql.statement;

import java.util.List;
import java.util.stream.Collectors;

import t3.sqlnosql.ColumnSelection;
import t3.sqlnosql.SelectQuery;
import t3.sqlnosql.query.QueryBuilder;
import t3.sqlnosql.tosql.SqlColumn;

/**
 * Renders a select of a table in the database's dialect: SELECT columns FROM table [LIMIT n], with
 * identifiers quoted by the database's quote string. The table is named by its catalog (or
 * schema) and the builder's alias.
 */
public class SqlStatementBuilder {

    private final String quote;
    private String catalog;
    private String schema;

    public SqlStatementBuilder(String quote) {
        this.quote = quote == null || quote.isBlank() ? "" : quote;
    }

    /** the catalog (database) and schema the table is in; either may be null */
    public SqlStatementBuilder setTarget(String catalog, String schema) {
        this.catalog = catalog;
        this.schema = schema;
        return this;
    }

    public SqlStatementBuilder from(String catalog, String schema) {
        return setTarget(catalog, schema);
    }

    public String quote(String identifier) {
        return quote + identifier.replace(quote.isEmpty() ? "\0" : quote, quote + quote) + quote;
    }

    public ColumnSelection build(QueryBuilder query) {
        String prefix = schema != null && !schema.isEmpty() ? quote(schema) + "." : catalog != null && !catalog.isEmpty() ? quote(catalog) + "." : "";
        return new Select(prefix + quote(query.alias), (List<String>) query.columns, query.limit);
    }

    private final class Select implements SelectQuery {
        private final String table;
        private final List<String> columns;
        private final int limit;

        Select(String table, List<String> columns, int limit) {
            this.table = table;
            this.columns = columns;
            this.limit = limit;
        }

        @Override
        public SelectQuery ofColumnList(List<SqlColumn> columns) {
            return new Select(table, columns.stream().map(SqlColumn::getName).collect(Collectors.toList()), limit);
        }

        @Override
        public String toSqlString() {
            String list = columns.isEmpty() ? "*" : columns.stream().map(SqlStatementBuilder.this::quote).collect(Collectors.joining(", "));
            return "SELECT " + list + " FROM " + table + (limit >= 0 ? " LIMIT " + limit : "");
        }
    }
}
