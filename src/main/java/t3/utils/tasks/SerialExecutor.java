package t3.utils.tasks;

import com.mongodb.internal.thread.DaemonThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.math3.exception.NullArgumentException;

/**
 * Executes submitted {@link Runnable}s in a serial manner, replacing them only
 * if they are not started yet. Only the most recently submitted pending
 * runnable is carried out; older pending ones get their futures cancelled.
 */
public class SerialExecutor {

	private final static ExecutorService EXECUTOR = Executors.newCachedThreadPool(new DaemonThreadFactory("3T." + SerialExecutor.class.getSimpleName()));
	private final Object lock = new Object();
	private final Object runLock = new Object();
	private final AtomicReference pending = new AtomicReference<>();

	/**
	 * Tasks run under the run lock, so they never overlap; it loops again because a submission made
	 * during a run refills the slot.
	 */
	private void runNext() {
		QueuedTask queued;
		synchronized (runLock) {
			queued = (QueuedTask) pending.getAndSet(null);
			if (queued == null) {
				return;
			}
			try {
				queued.task.run();
				queued.future.complete(null);
			} catch (Exception e) {
				queued.future.completeExceptionally(e);
			}
		}
		runNext();
	}

	public Future submit(Runnable task) {
		if (task == null) {
			throw new NullArgumentException();
		}
		QueuedTask queued = new QueuedTask(task);
		synchronized (lock) {
			// A single slot: a newer submission displaces an unstarted task and cancels its
			// future.
			final QueuedTask oldTask = (QueuedTask) pending.getAndSet(queued);
			if (oldTask != null) {
				oldTask.future.cancel(false);
			}
			// One executor job per submission; a job that finds the slot empty returns at once.
			EXECUTOR.submit(this::runNext);
		}
		return queued.future;
	}
}
