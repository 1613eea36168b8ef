/*
 * Declares the connection operations the windows use: listing, adding and removing saved
 * connections, keeping the recently opened list, and moving focus or selection in the main window.
 */
package t3.connections.api;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.RecentConnection;

/**
 * What the windows ask of the connection layer. After a change the refresh handler runs, so the
 * navigator can show it.
 */
public interface ConnectionService {

	/**
	 * The handler is called after addConnection and removeConnection succeed.
	 */
	void setRefreshHandler(Runnable refreshHandler);

	List<ConnectionInfo> getConnections();

	/**
	 * Saves a connection for the URI, named after its hosts, and refreshes.
	 */
	ConnectionInfo addConnection(String uri) throws IOException;

	/**
	 * Deletes the saved connection and refreshes as addConnection does.
	 */
	void removeConnection(ConnectionInfo connection) throws IOException;

	/**
	 * The connections opened lately, the last opened first.
	 */
	Collection<RecentConnection> getRecentConnections();

	/**
	 * Empties the recent list; the saved connections stay.
	 */
	void clearRecentConnections();

	/**
	 * Opens the saved connection and keeps it among the recent ones; with select, the navigator
	 * shows it selected and expanded.
	 */
	void openConnection(UUID id, boolean select);

	/** Puts the focus on the saved connections (the navigator). */
	void openConnectionManager(boolean select);

	/** Asks for a new connection's URI. */
	void openNewConnectionDialog();
}
