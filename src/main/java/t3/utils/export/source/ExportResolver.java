package t3.utils.export.source;

import t3.utils.tree.ConnectionItem;
import t3.utils.tree.DatabaseItem;

/**
 * The export source for an item of the connection tree.
 */
public final class ExportResolver {
    private ExportResolver() {
    }

    /** A connection or a database; null for any other item. */
    public static ExportSource toExportSource(Object item) {
        if (item instanceof ConnectionItem) {
            ConnectionItem connection = (ConnectionItem) item;
            return new ConnectionExport(connection.getConnection().getId(), connection.getConnection().getName());
        }
        if (item instanceof DatabaseItem) {
            DatabaseItem database = (DatabaseItem) item;
            return new DatabaseExport(database.getConnection().getId(), database.getConnection().getName(), database.getDatabaseName());
        }
        return null;
    }
}
