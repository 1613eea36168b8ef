/*
 * Represents a connection node that creates its database children on request. Equality and hash
 * use the connection's id only, so a renamed connection still matches its old item.
 */
package t3.utils.tree;

import java.util.ArrayList;
import java.util.List;

import t3.utils.connman.ConnectionInfo;

/**
 * A connection in the connection tree; its children are the databases the server lists.
 */
public class ConnectionItem {

	private final ConnectionInfo connection;

	public ConnectionItem(ConnectionInfo connection) {
		this.connection = connection;
	}

	public ConnectionInfo getConnection() {
		return connection;
	}

	public String getName() {
		return connection.getName();
	}

	/**
	 * Opens the connection if needed and lists its databases (listDatabases).
	 */
	public List<DatabaseItem> listDatabases() {
		// Builds a new list on every call, in the order the connection returns the names; each
		// DatabaseItem points back to this item.
		List<DatabaseItem> databases = new ArrayList<>();
		for (String name : connection.getDatabases()) {
			databases.add(new DatabaseItem(this, name));
		}
		return databases;
	}

	@Override
	public boolean equals(Object o) {
		// Compares ids, not names, so two connections with the same name stay distinct.
		return o instanceof ConnectionItem && ((ConnectionItem) o).connection.getId().equals(connection.getId());
	}

	@Override
	public int hashCode() {
		return connection.getId().hashCode();
	}

	@Override
	public String toString() {
		return getName();
	}
}
