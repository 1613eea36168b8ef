package t3.connections.api;

import java.io.IOException;
import java.util.List;

import t3.utils.connman.ConnectionInfo;

/**
 * What the windows ask of the connection layer. After a change the refresh handler runs, so the
 * navigator can show it.
 */
public interface ConnectionService {

	void setRefreshHandler(Runnable refreshHandler);

	List<ConnectionInfo> getConnections();

	/**
	 * Saves a connection for the URI, named after its hosts, and refreshes.
	 */
	ConnectionInfo addConnection(String uri) throws IOException;

	void removeConnection(ConnectionInfo connection) throws IOException;
}
