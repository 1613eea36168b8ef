/*
 * Builds a TableSchema for one table from JDBC metadata. load first adds every column the driver
 * lists, in the driver's order, with its type, type name and decimal digits. It then sets the
 * primary key from a second metadata query. The connection and table are fixed at creation through
 * forTable, and each load call queries the metadata afresh.
 */
package t3.sqlnosql;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import t3.sqlnosql.keys.SqlConnection;
import t3.sqlnosql.schema.SqlType2;
import t3.sqlnosql.schema.TableSchema;

/**
 * Reads a table's columns (name, type, scale) and primary key from the database's metadata.
 */
public final class SchemaLoader {

    private final SqlConnection connection;
    private final ColumnRef table;

    private SchemaLoader(SqlConnection connection, ColumnRef table) {
        this.connection = connection;
        this.table = table;
    }

    /** the loader of a table named as schema (or database), table, alias */
    public static SchemaLoader forTable(SqlConnection connection, ColumnRef table) {
        return new SchemaLoader(connection, table);
    }

    public TableSchema load() {
        TableSchema schema = new TableSchema(table.getTable());
        try {
            DatabaseMetaData meta = connection.getJdbcConnection().getMetaData();
            // The table's schema name goes to the schema argument when the server supports schemas
            // in table definitions, and to the catalog argument otherwise; the other argument
            // stays null so it does not narrow the search.
            String catalog = meta.supportsSchemasInTableDefinitions() ? null : table.getSchema();
            String schemaName = meta.supportsSchemasInTableDefinitions() ? table.getSchema() : null;
            try (ResultSet columns = meta.getColumns(catalog, schemaName, table.getTable(), "%")) {
                while (columns.next()) {
                    schema.addColumn(columns.getString("COLUMN_NAME"), SqlType2.fromJdbc(columns.getInt("DATA_TYPE")),
                            columns.getString("TYPE_NAME"), columns.getInt("DECIMAL_DIGITS"));
                }
            }
            List<String> keys = new ArrayList<>();
            try (ResultSet primary = meta.getPrimaryKeys(catalog, schemaName, table.getTable())) {
                while (primary.next()) {
                    keys.add(primary.getString("COLUMN_NAME"));
                }
            }
            // A table without a primary key leaves the schema's key unset instead of giving it an
            // empty list; a table that the metadata does not list yields no columns and no error.
            if (!keys.isEmpty()) {
                schema.setPrimaryKey(keys);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot read the columns of " + table.qualifiedName() + ": " + e.getMessage(), e);
        }
        return schema;
    }
}
