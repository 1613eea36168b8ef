/*
 * Keeps one ConnectionInfo per saved target in a copy-on-write list, loaded from
 * ConnectionSettingsService when constructed. Lookups scan the list by id. add, remove and update
 * change the list or close the client, then rewrite the whole saved list. Clients open lazily;
 * find with connect forces the first round trip.
 */
package t3.utils.connman;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.pmw.tinylog.Logger;

/**
 * The saved connections of a session, each with the ConnectionInfo that opens it. Adding or
 * removing one saves the list through ConnectionSettingsService.
 */
public class ConnectionManager {

	private final ConnectionSettingsService settings;
	/**
	 * Copy-on-write lets the loops here run while another thread adds or removes a connection;
	 * each loop sees a snapshot.
	 */
	private final List<ConnectionInfo> connections = new CopyOnWriteArrayList<>();
	private final ConnectionFactory connectionFactory = new ConnectionFactory();

	public ConnectionManager() {
		this(ConnectionSettingsService.INSTANCE);
	}

	public ConnectionManager(ConnectionSettingsService settings) {
		this.settings = settings;
		for (ConnectionTarget target : settings.getConnections()) {
			connections.add(new ConnectionInfo(target));
		}
	}

	/**
	 * The session's manager, as set on ConnectionManagerHolder at start-up.
	 */
	public static ConnectionManager getInstance() {
		return ConnectionManagerHolder.get();
	}

	public ConnectionFactory getConnectionFactory() {
		return connectionFactory;
	}

	public List<ConnectionInfo> getConnections() {
		// Returns a copy, so callers cannot change the managed list.
		return new ArrayList<>(connections);
	}

	/**
	 * The saved target with that id, or null.
	 */
	public ConnectionTarget getConnection(UUID id) {
		ConnectionInfo info = find(id, false);
		return info == null ? null : info.getTarget();
	}

	/**
	 * The connection with that id, or null. With connect, it is opened (buildInfo/hello) before it
	 * is returned.
	 */
	public ConnectionInfo find(UUID id, boolean connect) {
		for (ConnectionInfo info : connections) {
			if (info.getId().equals(id)) {
				if (connect) {
					// Whatever the server check throws reaches the caller, so a failing connection
					// shows up here rather than at first use.
					info.getServerInfo();
				}
				return info;
			}
		}
		return null;
	}

	public ConnectionInfo addConnection(String name, String uri) throws IOException {
		ConnectionInfo info = new ConnectionInfo(new ConnectionTarget(name, uri));
		connections.add(info);
		save();
		return info;
	}

	public void removeConnection(ConnectionInfo info) throws IOException {
		// The info is closed after leaving the list, so its client is freed even though nothing
		// refers to it any more.
		connections.remove(info);
		info.close();
		save();
	}

	/**
	 * Saves the connection's changed settings; it reconnects with them on its next use.
	 */
	public void updateConnection(ConnectionInfo info) throws IOException {
		// Closing drops the client and the cached server info, and save writes out the target as
		// the caller edited it.
		info.close();
		save();
	}

	private void save() throws IOException {
		List<ConnectionTarget> targets = new ArrayList<>();
		for (ConnectionInfo info : connections) {
			targets.add(info.getTarget());
		}
		settings.save(targets);
	}

	public void closeAll() {
		for (ConnectionInfo info : connections) {
			try {
				info.close();
			} catch (RuntimeException e) {
				// A failing close is logged and does not stop the remaining connections from
				// closing.
				Logger.warn(e, "Closing " + info);
			}
		}
	}
}
