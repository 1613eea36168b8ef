/*
 * Limits how many submitted tasks hold a handle at once; extra submissions wait in FIFO order.
 * Each admitted task gets a handle and must pass it to release when done, which frees the slot and
 * admits the oldest waiting task. One lock guards the active set and the waiting queue, while
 * dispatch runs outside it. Subclasses and factories decide where a task runs: inline, on an SWT
 * display or on an executor.
 */
package t3.utils.tasks;

import com.google.common.base.Preconditions;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

public class RateLimiter {
	/**
	 * Guards both active and waiting; every read or change of them must hold it.
	 */
	private final Object lock = new Object();
	private final int maxConcurrent;
	private Set active = new HashSet();
	private Queue waiting = new ArrayDeque<>();

	public RateLimiter(int numThreads) {
		if (numThreads <= 0)
			throw new IllegalArgumentException("Out of range.");
		maxConcurrent = numThreads;
	}

	public static RateLimiter of(int numThreads, BiConsumer dispatcher) {
		return new BiConsumerRateLimiter(numThreads, dispatcher);
	}

	/**
	 * If the display is already disposed when a task is dispatched, the task is dropped without
	 * running.
	 */
	public static RateLimiter ofDisplay(int numThreads, Display display) {
		Preconditions.checkNotNull(display);
		return of(numThreads, (BiConsumer<TaskHandle, Consumer>) (handle, runnable) -> {
			if (display.isDisposed()) {
				return;
			}
			display.asyncExec(() -> {
				runnable.accept(handle);
			});
		});
	}

	public static RateLimiter ofExecutor(int numThreads, ExecutorService executor) {
		Preconditions.checkNotNull(executor);
		return of(numThreads, (BiConsumer<TaskHandle, Consumer>) (handle, runnable) -> {
			executor.submit(() -> {
				runnable.accept(handle);
			});
		});
	}

	/**
	 * Override point, in case the command needs to be submitted in a different
	 * way.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected void dispatch(TaskHandle handle, Consumer command) {
		command.accept(handle);
	}

	/**
	 * Example with a limit of 2: the first two submissions get handles and are dispatched at once,
	 * and the third is queued until one of them calls release.
	 */
	public void submit(Consumer sender) {
		Preconditions.checkNotNull(sender);
		TaskHandle handle;
		synchronized (lock) {
			// Queued tasks hold no handle yet; one is made only when release frees a slot.
			if (active.size() >= maxConcurrent) {
				waiting.add(sender);
				Logger.debug("Rate limit reached.");
				return;
			}
			handle = acquireHandle();
		}
		// Runs outside the lock, so an inline dispatch does not run the whole task while blocking
		// other submit and release calls.
		dispatch(handle, sender);
	}

	static AtomicLong COUNTER = new AtomicLong(0);

	/**
	 * Must be called with the lock held, because it changes the active set.
	 */
	private TaskHandle acquireHandle() {
		TaskHandle handle = new RateLimitedHandle(this);
		handle.start();
		active.add(handle);
		return handle;
	}

	/**
	 * Releasing an unknown or already released handle throws IllegalStateException, so each handle
	 * can be released only once. The freed slot passes straight to the oldest waiting task, so the
	 * active count stays at the limit while tasks are waiting.
	 */
	public void release(TaskHandle handle) {
		Preconditions.checkNotNull(handle);
		TaskHandle newHandle = null;
		Consumer sender = null;
		synchronized (lock) {
			if (!active.contains(handle)) {
				throw new IllegalStateException("Handle is not valid (anymore).");
			}
			active.remove(handle);
			if (!waiting.isEmpty()) {
				sender = (Consumer) waiting.poll();
				newHandle = acquireHandle();
			}
		}
		if (sender != null) {
			dispatch(newHandle, sender);
		}
	}
}
