/*
 * Holds a pending profiler connect, that is the future that ConnectTask completes and, optionally,
 * the thread working on it. cancel stops both; whenDone attaches a consumer that runs only on
 * normal completion.
 */
package t3.dataman.gui.profiler;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import t3.utils.NamedThread;

/**
 * A running profiler connect: its outcome (a ConnectionListResult or an ErrorResult) and the
 * thread that works on it, which cancel interrupts.
 */
class ProfilerFuture {

	private final CompletableFuture<Object> future;
	private final NamedThread thread;

	ProfilerFuture(CompletableFuture<Object> future) {
		// Without a thread, cancel can only cancel the future.
		this(future, null);
	}

	ProfilerFuture(CompletableFuture<Object> future, NamedThread thread) {
		this.future = future;
		this.thread = thread;
	}

	boolean isDone() {
		return future.isDone();
	}

	void cancel() {
		// Cancelling with true and then interrupting the thread both stop the future from reaching
		// whenDone consumers and wake a thread blocked in I/O or waiting.
		future.cancel(true);
		if (thread != null) {
			thread.interrupt();
		}
	}

	/** Runs the consumer with the outcome once it is there (not when cancelled). */
	void whenDone(Consumer<Object> consumer) {
		future.thenAccept(consumer);
	}
}
