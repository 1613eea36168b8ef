/*
 * Holds a catalog, schema and table, with the dataset name as the alias. getSchemaName uses the
 * catalog when no schema is set, and both getQualifiedName and toColumnRef build on it.
 */
package t3.utils.querymodel;

import t3.sqlnosql.ColumnRef;
import t3.sqlnosql.SqlNames;

/**
 * A table (catalog, schema, name) read as a dataset under an alias.
 */
public class TableDataset extends DatasetNode {

    private final String catalog;
    private final String schema;
    private final String table;

    public TableDataset(String alias, String catalog, String schema, String table) {
        super(alias);
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
    }

    public String getCatalogName() {
        return catalog;
    }

    /** the schema of the table, or its database where the server has no schemas */
    public String getSchemaName() {
        // For example, catalog sales with no schema gives sales.
        return schema != null ? schema : catalog;
    }

    public String getTableName() {
        return table;
    }

    public String getAlias() {
        return getName();
    }

    /**
     * Returns this same object.
     */
    public TableDataset getTableRef() {
        return this;
    }

    public String getQualifiedName() {
        return SqlNames.qualifier(getSchemaName(), table);
    }

    /** the table as a three-part reference: schema (or database), table, alias */
    public ColumnRef toColumnRef() {
        return new ColumnRef(getSchemaName(), table, getAlias());
    }
}
