/*
 * Represents a database node that links to its connection item and creates its collection children
 * on request. Equality uses the parent connection item and the name. getName and getDatabaseName
 * both return the same name.
 */
package t3.utils.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import t3.utils.connman.ConnectionInfo;

/**
 * A database in the connection tree; its children are its collections.
 */
public class DatabaseItem {

	private final ConnectionItem parent;
	private final String name;

	public DatabaseItem(ConnectionItem parent, String name) {
		this.parent = parent;
		this.name = name;
	}

	public ConnectionItem getParent() {
		return parent;
	}

	public ConnectionInfo getConnection() {
		return parent.getConnection();
	}

	public String getName() {
		return name;
	}

	public String getDatabaseName() {
		return name;
	}

	/**
	 * The collection names the server lists (listCollections), sorted.
	 */
	public List<CollectionItem> listCollections() {
		// Collects the driver's listCollectionNames result into a new list, so the server is asked
		// on every call.
		List<String> names = getConnection().getDatabase(name).listCollectionNames().into(new ArrayList<>());
		// A null comparator sorts by natural String order, which is case-sensitive: "Zeta" comes
		// before "alpha".
		names.sort(null);
		List<CollectionItem> collections = new ArrayList<>();
		for (String collection : names) {
			// Each child is built with this item as its database, so it reaches the same
			// connection.
			collections.add(new CollectionItem(this, collection));
		}
		return collections;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof DatabaseItem && ((DatabaseItem) o).parent.equals(parent) && ((DatabaseItem) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(parent, name);
	}

	@Override
	public String toString() {
		return name;
	}
}
