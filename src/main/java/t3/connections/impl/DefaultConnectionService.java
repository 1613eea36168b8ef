package t3.connections.impl;

import com.mongodb.ConnectionString;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.eclipse.jface.viewers.StructuredSelection;

import t3.dataman.gui.MainWindow;

import t3.connections.api.ConnectionService;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.RecentConnection;
import t3.utils.preferences.AppPreferences;
import t3.utils.tree.ConnectionItem;

public class DefaultConnectionService implements ConnectionService {

	private final ConnectionManager connectionManager;
	private Runnable refreshHandler = () -> {
	};

	public DefaultConnectionService(ConnectionManager connectionManager) {
		this.connectionManager = connectionManager;
	}

	@Override
	public void setRefreshHandler(Runnable refreshHandler) {
		this.refreshHandler = refreshHandler;
	}

	@Override
	public List<ConnectionInfo> getConnections() {
		return connectionManager.getConnections();
	}

	@Override
	public ConnectionInfo addConnection(String uri) throws IOException {
		String name = String.join(",", new ConnectionString(uri).getHosts());
		ConnectionInfo connection = connectionManager.addConnection(name, uri);
		refreshHandler.run();
		return connection;
	}

	@Override
	public void removeConnection(ConnectionInfo connection) throws IOException {
		connectionManager.removeConnection(connection);
		refreshHandler.run();
	}

	@Override
	public Collection<RecentConnection> getRecentConnections() {
		List<RecentConnection> recent = new ArrayList<>();
		readRecent().forEach((id, lastUsed) -> {
			ConnectionInfo connection = connectionManager.find(UUID.fromString(id), false);
			if (connection != null) {
				recent.add(0, new RecentConnection(connection, lastUsed));
			}
		});
		return recent;
	}

	@Override
	public void clearRecentConnections() {
		AppPreferences.getInstance().setRecentConnections(null);
		AppPreferences.getInstance().save();
	}

	@Override
	public void openConnection(UUID id, boolean select) {
		ConnectionInfo connection = connectionManager.find(id, true);
		if (connection == null) {
			return;
		}
		Map<String, String> recent = readRecent();
		recent.remove(id.toString());
		recent.put(id.toString(), LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
		AppPreferences.getInstance().setRecentConnections(new Gson().toJson(recent));
		AppPreferences.getInstance().save();
		if (select) {
			MainWindow.getInstance().getConnectionTree().getTreeViewer().setSelection(new StructuredSelection(new ConnectionItem(connection)), true);
			MainWindow.getInstance().getConnectionTree().getTreeViewer().expandToLevel(new ConnectionItem(connection), 1);
		}
	}

	@Override
	public void openConnectionManager(boolean select) {
		MainWindow.getInstance().getConnectionTree().getControl().setFocus();
	}

	@Override
	public void openNewConnectionDialog() {
		MainWindow.getInstance().connect();
	}

	/** The recent connections' ids with the time each was last opened, the oldest first. */
	private Map<String, String> readRecent() {
		String json = AppPreferences.getInstance().getRecentConnections();
		return json == null ? new LinkedHashMap<>() : new Gson().fromJson(json, new TypeToken<LinkedHashMap<String, String>>() {
		}.getType());
	}
}
