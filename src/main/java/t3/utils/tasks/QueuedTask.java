/*
 * Pairs a runnable with a new future that whoever runs it later completes, fails or cancels.
 */
package t3.utils.tasks;

import java.util.concurrent.CompletableFuture;

class QueuedTask {
	public final Runnable task;
	public final CompletableFuture future;

	QueuedTask(Runnable task) {
		this.task = task;
		future = new CompletableFuture();
	}
}
