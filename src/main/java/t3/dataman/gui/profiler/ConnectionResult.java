/*
 * Holds either an opened connection or the error from trying to open one; each constructor fills
 * only one side, and hasError tells them apart.
 */
package t3.dataman.gui.profiler;

import t3.utils.connman.ConnectionInfo;

public class ConnectionResult {

	private ConnectionInfo connection;
	private Throwable error;

	public ConnectionResult(ConnectionInfo connection) {
		this.connection = connection;
	}

	public ConnectionResult(Throwable error) {
		this.error = error;
	}

	public boolean hasError() {
		return error != null;
	}

	public ConnectionInfo getConnection() {
		return connection;
	}

	public Throwable getError() {
		return error;
	}
}
