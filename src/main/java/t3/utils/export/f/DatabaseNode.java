/*
 * Groups the target collections of one database in the import tree. It is a root, so its parent is
 * null.
 */
package t3.utils.export.f;

import java.util.ArrayList;
import java.util.List;

import t3.utils.connman.ConnectionInfo;

/**
 * A target database of an import with the collections that go into it.
 */
public class DatabaseNode extends ImportNode {

    private final List<CollectionEntry> collections = new ArrayList<>();

    public DatabaseNode(String name, ConnectionInfo connection) {
        super(name, connection, null);
    }

    /**
     * Entries keep the order they were added in, and the tree shows them in that order; duplicates
     * are not checked.
     */
    public void addCollection(CollectionEntry entry) {
        collections.add(entry);
    }

    public List<CollectionEntry> getCollections() {
        return collections;
    }
}
