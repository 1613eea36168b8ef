/*
 * Represents a collection node of the connection tree as a value. Equality uses the parent
 * database and the name, so separately built items for the same collection compare equal. The
 * connection and database name are looked up through the parent.
 */
package t3.utils.tree;

import java.util.Objects;

import t3.utils.connman.ConnectionInfo;

/**
 * A collection in the connection tree.
 */
public class CollectionItem {

	private final DatabaseItem database;
	private final String name;

	public CollectionItem(DatabaseItem database, String name) {
		this.database = database;
		this.name = name;
	}

	public DatabaseItem getDatabase() {
		return database;
	}

	public ConnectionInfo getConnection() {
		return database.getConnection();
	}

	public String getDatabaseName() {
		return database.getName();
	}

	public String getName() {
		return name;
	}

	@Override
	public boolean equals(Object o) {
		// Both fields must match; database equality in turn compares the connection and the
		// database name.
		return o instanceof CollectionItem && ((CollectionItem) o).database.equals(database) && ((CollectionItem) o).name.equals(name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(database, name);
	}

	@Override
	public String toString() {
		// Returns only the collection name, which the tree shows.
		return name;
	}
}
