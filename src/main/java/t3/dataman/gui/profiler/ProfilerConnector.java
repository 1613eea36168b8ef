/*
 * Opens profiler connections in the background and to replica set members. connect starts a named
 * thread running a ConnectTask and returns a ProfilerFuture around a future the task can complete.
 * A null target, or a failure while setting up, completes that future at once with an ErrorResult.
 * validateReplicaSet decides whether member connections are needed. If they are,
 * connectReplicaMembers opens one for each address other than the connection's own, collects the
 * opened connections and joins all failure messages into one.
 */
package t3.dataman.gui.profiler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.dataman.gui.profiler.status.ProfilerErrorCode;
import t3.utils.NamedThread;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.ConnectionTarget;
import t3.utils.connman.ConnectionUnavailableException;
import t3.utils.connman.server.ServerAddress;

public class ProfilerConnector {

	public ProfilerFuture connect(ConnectionTarget connectionTarget, ConnectionHolder connection) {
		// Handed to ConnectTask so the background work can complete it; the early returns complete
		// it themselves.
		final CompletableFuture<Object> future = new CompletableFuture<Object>();

		NamedThread thread;

		try {

			// Read before the null check, so a holder without an original connection throws here
			// and ends in the catch below.
			ServerAddress currentServer = connection.getOriginalConnection().getServerAddress();

			// A null target is treated as the user cancelling: the returned future is already done
			// and has no thread attached.
			if (connectionTarget == null) {
				future.complete(new ErrorResult(new RuntimeException("Cancellation by user")));
				return new ProfilerFuture(future);
			}

			ConnectTask ctask = new ConnectTask(this, currentServer, connectionTarget, connection, future);
			thread = new NamedThread(ctask, "QueryProfilerConnector");
			thread.start();

		} catch (Exception ex) {
			Logger.error(ex);
			future.complete(new ErrorResult(ex));
			return new ProfilerFuture(future);
		}
		// Only this path passes the started thread along with the future.
		return new ProfilerFuture(future, thread);
	}

	/**
	 * Opens one connection to the given server for the target and turns every failure into a
	 * ConnectionResult instead of throwing. An unavailable server gets a message built from the
	 * replica-member error format with the address and cause; other exceptions are logged and kept
	 * as they are.
	 */
	private ConnectionResult connectMember(ServerAddress serverAddress, ConnectionTarget connectionTarget) {
		ConnectionManager connectionManager = ConnectionManager.getInstance();
		if (connectionTarget == null) {
			return new ConnectionResult(new RuntimeException("Cancellation by user"));
		}
        try {
			ConnectionInfo connection = connectionManager.getConnectionFactory().openConnection(connectionTarget, null, serverAddress);

			return new ConnectionResult(connection);
		} catch (ConnectionUnavailableException e) {
			return new ConnectionResult(new RuntimeException(String.format(ProfilerErrorCode.ERROR_CONNECTING_REPLICA_MEMBER.getMessage(), serverAddress.toString(),e.getMessage())));
		} catch (Exception ex) {
			Logger.error(ex);
			return new ConnectionResult(ex);
		}
	}

	/**
	 * A null connection or a thrown exception gives an error result. A connection that is not a
	 * replica set, or that lists fewer than two server addresses, gives no error and an empty
	 * list, so nothing extra is opened.
	 */
	final ConnectionListResult validateReplicaSet(ConnectionTarget target, ConnectionInfo connection) {
		if (null == connection) {
			return new ConnectionListResult("Not valid connection - null");
		}
		try {
			boolean replicaSet = connection.isReplicaSet();
			boolean fulfilled = replicaSet && null != connection.getServerAddresses() && connection.getServerAddresses().size() > 1;
			if (replicaSet && fulfilled) {
				return connectReplicaMembers(target, connection);
			} else {
				return new ConnectionListResult(null);
			}
		} catch (Exception ex) {
			Logger.error(ex);
			return new ConnectionListResult(ex.getMessage());
		}
	}

	private ConnectionListResult connectReplicaMembers(ConnectionTarget connectionTarget, ConnectionInfo connection) {
		List errors = new ArrayList();
		List connections = new ArrayList();
        List<ServerAddress> addresses = connection.getServerAddresses();
		for (ServerAddress serverAddress : addresses) {
			// Skips the address the connection already uses, so with three listed addresses at
			// most two member connections are opened.
			if (!serverAddress.equals(connection.getServerAddress())) {
				ConnectionResult result = connectMember(serverAddress, connectionTarget);
				if (result.hasError()) {
					Logger.error(String.format("Query Profiler: Connection to replica set member \"%s\" is failed.", serverAddress.toString()), result.getError());
					errors.add(result.getError().getMessage());
				} else {
					connections.add(result.getConnection());
				}
			}
		}
		String error = null;
		if (CollectionUtils.isNotEmpty(errors)) {
			// Messages are separated by blank lines; if every member connected, the error stays
			// null and hasError reports false.
			error = StringUtils.join(errors, "\n\n\n");
		}
		return new ConnectionListResult(connections, error);
	}
}
