package t3.connections.impl;

import com.mongodb.ConnectionString;

import java.io.IOException;
import java.util.List;

import t3.connections.api.ConnectionService;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;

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
		String name = String.join(",", new ConnectionString(t3.common.oidc.MongoOidcAuth.driverUri(uri)).getHosts());
		ConnectionInfo connection = connectionManager.addConnection(name, uri);
		refreshHandler.run();
		return connection;
	}

	@Override
	public void removeConnection(ConnectionInfo connection) throws IOException {
		connectionManager.removeConnection(connection);
		refreshHandler.run();
	}
}
