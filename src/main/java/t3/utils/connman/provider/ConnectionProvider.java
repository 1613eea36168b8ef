/*
 * Holds one private ConnectionInfo per provider, opened through the shared ConnectionFactory with
 * no direct address, so the server check runs on the first getConnection. release closes it, and
 * the next getConnection opens a fresh one.
 */
package t3.utils.connman.provider;

import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionTarget;
import t3.utils.connman.ConnectionUnavailableException;

/**
 * Hands out a connection of its own to a saved target, opened on first use and closed on release,
 * for work that must not share the navigator's connection.
 */
public class ConnectionProvider {

	private final ConnectionTarget target;
	private ConnectionInfo connection;

	public ConnectionProvider(ConnectionTarget target) {
		this.target = target;
	}

	public ConnectionTarget getTarget() {
		return target;
	}

	public synchronized ConnectionInfo getConnection() throws ConnectionUnavailableException {
		if (connection == null) {
			// A failed open throws before the assignment, leaving the field null, so the next call
			// tries again.
			connection = ConnectionManager.getInstance().getConnectionFactory().openConnection(target, null, null);
		}
		return connection;
	}

	public synchronized void release() {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}

	public void releaseConnection() {
		release();
	}
}
