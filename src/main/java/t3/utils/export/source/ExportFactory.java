/*
 * Rebuilds an export source from its type and the map written by toMap. The connection id is
 * parsed from its string, the name is read, and then the type picks the subclass.
 */
package t3.utils.export.source;

import java.util.Map;
import java.util.UUID;

/**
 * Makes an export source back from its map (ExportSource.toMap).
 */
public final class ExportFactory {
    private ExportFactory() {
    }

    public static ExportSource create(ExportType type, Map map) {
        // A missing or malformed connectionId makes UUID.fromString throw.
        UUID id = UUID.fromString((String) map.get("connectionId"));
        String name = (String) map.get("connectionName");
        switch (type) {
            case CONNECTION:
                return new ConnectionExport(id, name);
            case DATABASE:
                return new DatabaseExport(id, name, (String) map.get("database"));
            // Any other type is rejected, so each new source type needs a case here.
            default:
                throw new IllegalArgumentException("Unknown export source type " + type);
        }
    }
}
