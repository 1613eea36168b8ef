/*
 * Selects the given columns from one table, restricted by a list of key tuples, and returns the
 * resulting rows. executeQuery repeats the filter-column tuple once per key tuple. collectRows
 * flattens and types the tuple values into the matching parameter list. Table schemas are loaded
 * once per ColumnRef and cached in converters.
 */
package t3.utils.al.resultdoc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.sqlnosql.ColumnRef;
import t3.sqlnosql.SchemaLoader;
import t3.sqlnosql.SqlStatement;
import t3.sqlnosql.statement.SqlStatementBuilder;
import t3.sqlnosql.keys.SqlConnection;
import t3.sqlnosql.query.Expression;
import t3.sqlnosql.query.ExpressionFactory;
import t3.sqlnosql.query.QueryBuilder;
import t3.sqlnosql.schema.ColumnSchema;
import t3.sqlnosql.schema.ColumnValue;
import t3.sqlnosql.schema.TableSchema;
import t3.sqlnosql.tosql.MaskingReport;
import t3.sqlnosql.tosql.SqlType;

class QueryRunner {

    private final SqlConnection session;
    private final Map<ColumnRef, TableSchema> converters;

    public QueryRunner(SqlConnection session) {
        this.converters = new HashMap<>();
        this.session = session;
    }

    List executeQuery(ColumnRef key,
            List select,
            List filters, List values) {

        SqlStatementBuilder statementBuilder = session.createStatementBuilder();
        statementBuilder.from(key.getSchema(), key.getTable());

        Expression valueList;
        // With no filter columns or no key tuples, valueList stays null and no tuple expression is
        // built.
        if (filters.isEmpty() || values.isEmpty()) {
            valueList = null;
        } else {
            Expression columnTuple = ExpressionFactory.columnsFromNames(filters);
            // Two tuples over columns (a, b) give two copies of the (a, b) expression, one for
            // each parameter group.
            valueList = ExpressionFactory.valueListOf(Collections.nCopies(values.size(), columnTuple));
        }

        SqlStatement statement = statementBuilder.build(QueryBuilder.ofColumns(select)
                .withAlias(key.getColumn())
                .withType(valueList)
        );

        List attributes = collectRows(key, filters, values);

        return session.queryRows(statement, attributes);

    }

    private List collectRows(ColumnRef key, List columnNames, List tuples) {

        List attributes = new ArrayList<>();

        // Tuples are flattened in order, so n tuples of k columns give n*k parameters.
        for (List values : (List<List>) tuples) {
            attributes.addAll(convertRow(key, columnNames, values));
        }

        return attributes;
    }

    private List convertRow(ColumnRef table, List columnNames, List values) {
        TableSchema ts = (TableSchema) converters.computeIfAbsent(
                table,
                (t) -> SchemaLoader.forTable(session, t).load()
        );

        List row = new ArrayList<>();
        for (int i = 0; i < columnNames.size(); i++) {
            String colName = (String) columnNames.get(i);
            // Cell i pairs with filter column i, so each tuple must list its cells in
            // filter-column order.
            Object current = ((ColumnValue) values.get(i)).getValue();

            ColumnSchema coldef = (ColumnSchema) ts.findColumn(colName).get();
            // The column's declared value type, not the runtime value, selects the SQL type
            // attached to the parameter.
            SqlType type = (SqlType) coldef.getValueType().visit(new SqlTypeMapper(this));

            row.add(new MaskingReport(type, current));
        }

        return row;
    }

}
