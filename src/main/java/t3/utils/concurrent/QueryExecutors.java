/*
 * Shares one cached thread pool for fetch work: idle threads are reused and new ones are made on
 * demand. Each thread is named QueryExecutor.
 */
package t3.utils.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The worker threads that query fetch tasks run on, so that the UI thread never waits for a
 * server.
 */
public final class QueryExecutors {

	public static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
		Thread thread = new Thread(runnable, "QueryExecutor");
		// Daemon threads let the JVM exit while queries are still running.
		thread.setDaemon(true);
		return thread;
	});

	private QueryExecutors() {
	}
}
