/*
 * Holds one node of the import tree: a name the user can edit, the fixed name it was created with,
 * its connection, its database parent, and an optional source file.
 */
package t3.utils.export.f;

import java.nio.file.Path;

import t3.utils.connman.ConnectionInfo;

/**
 * A node of the import target tree: a name that the user may change, the name it started with,
 * the connection it goes to and, for a collection, the file it is read from.
 */
public class ImportNode {

    private final String originalName;
    private final ConnectionInfo connection;
    private final DatabaseNode parent;
    private String name;
    /**
     * Null until setPath is called.
     */
    private Path path;

    public ImportNode(String name, ConnectionInfo connection, DatabaseNode parent) {
        this.name = name;
        // originalName keeps the first name, so the tree can show a renamed node as new  (was old)
        // by comparing the two.
        this.originalName = name;
        this.connection = connection;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOriginalName() {
        return originalName;
    }

    public DatabaseNode getParent() {
        return parent;
    }

    public ConnectionInfo getConnection() {
        return connection;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return name;
    }
}
