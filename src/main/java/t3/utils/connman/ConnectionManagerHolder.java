/*
 * Holds the session's ConnectionManager in a volatile static slot, set at start-up. get returns
 * null until set runs.
 */
package t3.utils.connman;

/**
 * The session's ConnectionManager, for code that cannot be handed one.
 */
public final class ConnectionManagerHolder {

	private static volatile ConnectionManager manager;

	private ConnectionManagerHolder() {
	}

	public static void set(ConnectionManager connectionManager) {
		manager = connectionManager;
	}

	public static ConnectionManager get() {
		return manager;
	}
}
