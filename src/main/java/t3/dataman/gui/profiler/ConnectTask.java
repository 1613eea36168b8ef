/*
 * Runs on a worker to finish the profiler's connect: it makes the original connection the current
 * one in the shared ConnectionHolder, then asks the connector to check the replica set from that
 * connection. Whatever the check returns, or an ErrorResult for any exception, completes the
 * future. The future therefore completes normally even on failure, so callers of
 * ProfilerFuture.whenDone get the error as a value, not as an exception.
 */
package t3.dataman.gui.profiler;

import java.util.concurrent.CompletableFuture;

import org.pmw.tinylog.Logger;

import t3.utils.connman.ConnectionTarget;
import t3.utils.connman.server.ServerAddress;

/**
 * Opens the profiler's connections on the connector's thread: the current connection stays the
 * one the panel was opened with, and each other replica-set member gets a direct connection.
 */
class ConnectTask implements Runnable {

	private final ProfilerConnector connector;
	private final ServerAddress current;
	private final ConnectionTarget target;
	private final ConnectionHolder holder;
	private final CompletableFuture<Object> future;

	ConnectTask(ProfilerConnector connector, ServerAddress current, ConnectionTarget target, ConnectionHolder holder, CompletableFuture<Object> future) {
		this.connector = connector;
		this.current = current;
		this.target = target;
		this.holder = holder;
		this.future = future;
	}

	@Override
	public void run() {
		// The holder's current connection is reset before the replica-set check, so status reads
		// that start meanwhile still go to the server the panel was opened with.
		try {
			Logger.debug("Query profiler connected to " + current);
			holder.setCurrentConnection(holder.getOriginalConnection());
			future.complete(connector.validateReplicaSet(target, holder.getOriginalConnection()));
		} catch (Exception e) {
			future.complete(new ErrorResult(e));
		}
	}
}
