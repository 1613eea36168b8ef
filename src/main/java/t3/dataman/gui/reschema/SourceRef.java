/*
 * Names a collection by database and name, together with the object it was selected on; that
 * object counts as a connection only when it is a ConnectionInfo.
 */
package t3.dataman.gui.reschema;

import t3.utils.connman.ConnectionInfo;

/**
 * A collection chosen as the source of a reschema unit.
 */
public class SourceRef {

    private final String databaseName;
    private final Object selection;
    private final String name;

    /**
     * @param selection the connection the collection was chosen on
     */
    public SourceRef(String databaseName, Object selection, String name) {
        this.databaseName = databaseName;
        this.selection = selection;
        this.name = name;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public ConnectionInfo getConnection() {
        // Any other selection, including null, gives null.
        return selection instanceof ConnectionInfo ? (ConnectionInfo) selection : null;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        ConnectionInfo connection = getConnection();
        // E.g. connection "local", database "shop" and collection "orders" give "local > shop >
        // orders"; without a connection, just "shop > orders".
        return (connection == null ? "" : connection.getName() + " > ") + databaseName + " > " + name;
    }
}
