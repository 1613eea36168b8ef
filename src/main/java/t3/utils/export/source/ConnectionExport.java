/*
 * Export source for a whole connection: it holds only the connection id and name and reports type
 * CONNECTION.
 */
package t3.utils.export.source;

import java.util.UUID;

/**
 * A whole connection as export source.
 */
public class ConnectionExport extends ExportSource {

    public ConnectionExport(UUID connectionId, String connectionName) {
        super(connectionId, connectionName);
    }

    @Override
    public ExportType getType() {
        return ExportType.CONNECTION;
    }
}
