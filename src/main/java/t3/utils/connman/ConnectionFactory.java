/*
 * Builds a ConnectionInfo and forces its first round trip (buildInfo and hello). A bad URI or an
 * unreachable server therefore fails here with a checked exception, not on later use.
 */
package t3.utils.connman;

import com.mongodb.MongoException;

import t3.utils.connman.server.ServerAddress;

/**
 * Opens connections for saved targets, checking the server answers before handing one out.
 */
public class ConnectionFactory {

	/**
	 * @param credentials unused: the credentials are part of the target's URI
	 * @param address     a member to connect to directly, or null for the whole deployment
	 */
	public ConnectionInfo openConnection(ConnectionTarget target, Object credentials, ServerAddress address) throws ConnectionUnavailableException {
		ConnectionInfo connection = new ConnectionInfo(target, address);
		try {
			connection.getServerInfo();
		} catch (MongoException e) {
			// The check already created a client, so closing frees it and a rejected connection
			// leaves nothing open.
			connection.close();
			throw new ConnectionUnavailableException("Cannot connect to " + connection.getDescription() + ": " + e.getMessage(), e);
		}
		return connection;
	}
}
