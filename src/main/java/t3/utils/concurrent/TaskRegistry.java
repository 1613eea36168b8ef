/*
 * Keeps two maps keyed by query handle: one holds the future running a fetch, the other the
 * CursorTask doing it. register prunes finished entries before it adds a new pair. cancel takes
 * both out, stops the task, then interrupts the future.
 */
package t3.utils.concurrent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import app.utils.docsview.CursorTask;
import app.utils.docsview.QueryHandle;

/**
 * The running fetch tasks by their query handle, so that a query can be stopped from its handle.
 * A task leaves the registry when its future is done.
 */
public final class TaskRegistry {

	private static final Map<QueryHandle, Future<?>> FUTURES = new ConcurrentHashMap<>();
	private static final Map<QueryHandle, CursorTask> TASKS = new ConcurrentHashMap<>();

	private TaskRegistry() {
	}

	public static void register(QueryHandle handle, Future<?> future, CursorTask task) {
		// Pruning happens only here. Done futures leave FUTURES, then TASKS keeps just the handles
		// still in FUTURES, so the two maps stay aligned.
		FUTURES.values().removeIf(Future::isDone);
		TASKS.keySet().retainAll(FUTURES.keySet());
		FUTURES.put(handle, future);
		TASKS.put(handle, task);
	}

	/** Stops the task of the handle and interrupts its thread; false when none runs. */
	public static boolean cancel(QueryHandle handle) {
		CursorTask task = TASKS.remove(handle);
		Future<?> future = FUTURES.remove(handle);
		if (task != null) {
			task.stop();
		}
		// A future that already finished cannot be cancelled and gives false, even though its task
		// was told to stop.
		return future != null && future.cancel(true);
	}
}
