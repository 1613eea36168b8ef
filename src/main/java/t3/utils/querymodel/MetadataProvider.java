/*
 * Asks a SqlConnection's JDBC connection for the column names of a dataset. Tables use
 * DatabaseMetaData, while query datasets run their SQL wrapped so that it yields no rows and read
 * the result's column labels. Any other kind of dataset throws.
 */
package t3.utils.querymodel;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import t3.sqlnosql.keys.SqlConnection;

/**
 * The column names of a dataset, from the database: a table's from its metadata, a query's from the
 * result of running it without rows. A dataset that can't be read throws.
 */
public class MetadataProvider {

    private final SqlConnection connection;

    public MetadataProvider(SqlConnection connection) {
        this.connection = connection;
    }

    public Collection<String> getColumnNames(DatasetNode dataset) throws SQLException {
        List<String> names = new ArrayList<>();
        if (dataset instanceof TableDataset) {
            TableDataset table = (TableDataset) dataset;
            DatabaseMetaData meta = connection.getJdbcConnection().getMetaData();
            // The pattern % matches every column; the schema name falls back to the catalog when
            // the table has no schema.
            try (ResultSet columns = meta.getColumns(table.getCatalogName(), table.getSchemaName(), table.getTableName(), "%")) {
                while (columns.next()) {
                    names.add(columns.getString("COLUMN_NAME"));
                }
            }
            // No columns means the table was not found, so a table never gives an empty list.
            if (names.isEmpty()) {
                throw new SQLException("No table " + table.getQualifiedName());
            }
        } else if (dataset instanceof QueryDataset) {
            // For example, select id as k from t becomes SELECT * FROM (select id as k from t) q
            // WHERE 1 = 0; the false condition returns no rows, but the result still describes its
            // columns.
            try (PreparedStatement statement = connection.getJdbcConnection().prepareStatement("SELECT * FROM (" + ((QueryDataset) dataset).getSql() + ") q WHERE 1 = 0");
                 ResultSet rows = statement.executeQuery()) {
                ResultSetMetaData meta = rows.getMetaData();
                // JDBC columns count from 1, and labels carry aliases, so the example yields k.
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    names.add(meta.getColumnLabel(i));
                }
            }
        } else {
            // Placeholders and any other kind of dataset end here.
            throw new SQLException("The dataset " + dataset.getName() + " has no rows");
        }
        return names;
    }
}
