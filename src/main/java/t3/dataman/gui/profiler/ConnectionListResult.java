/*
 * Carries the outcome of connecting to several replica set members: the connections that opened
 * plus an optional error message. Any non-null message counts as an error, even when some
 * connections succeeded.
 */
package t3.dataman.gui.profiler;

import java.util.ArrayList;
import java.util.List;

public class ConnectionListResult {

	private String errorMessage;
	private List connections = new ArrayList();

	public ConnectionListResult(List connections, String errorMessage) {
		this.connections = connections;
		this.errorMessage = errorMessage;
	}

	/**
	 * Keeps the empty list from the field initializer, so results built here report no connections
	 * rather than null.
	 */
	public ConnectionListResult(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public static ConnectionListResult empty() {
		return new ConnectionListResult(new ArrayList(), null);
	}

	public boolean hasError() {
		return errorMessage != null;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public List getConnections() {
		return connections;
	}

}
