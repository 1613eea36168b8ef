/*
 * Export source for one database of a connection; it reports type DATABASE and the database as its
 * level-one name.
 */
package t3.utils.export.source;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * One database of a connection as export source.
 */
public class DatabaseExport extends ExportSource {
    private final String database;

    public DatabaseExport(UUID connectionId, String connectionName, String database) {
        super(connectionId, connectionName);
        // A null database is rejected at construction, so getLevel1Name and toMap never give null.
        this.database = Objects.requireNonNull(database);
    }

    @Override
    public ExportType getType() {
        return ExportType.DATABASE;
    }

    @Override
    public String getLevel1Name() {
        return database;
    }

    @Override
    public Map toMap() {
        // Adds the database under the key "database" to the parent map; ExportFactory reads that
        // key back.
        Map map = super.toMap();
        map.put("database", database);
        return map;
    }
}
