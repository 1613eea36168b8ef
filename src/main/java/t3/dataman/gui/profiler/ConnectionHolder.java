/*
 * Keeps the connection the profiler started with beside the one it currently uses. Both begin as
 * the same object, and only the current one can be replaced, so the original, and with it its
 * server address, stays available.
 */
package t3.dataman.gui.profiler;

import t3.utils.connman.ConnectionInfo;

class ConnectionHolder {

	private ConnectionInfo originalConnection;
	private ConnectionInfo currentConnection;

	public ConnectionHolder(ConnectionInfo connection) {
		this.originalConnection = connection;
		this.currentConnection = connection;
	}

	public ConnectionInfo getOriginalConnection() {
		return originalConnection;
	}

	public ConnectionInfo getCurrentConnection() {
		return currentConnection;
	}

	public void setCurrentConnection(ConnectionInfo connection) {
		this.currentConnection = connection;
	}
}
