/*
 * Drives the task framework through one TaskManager and checks several rules. Cancellation follows
 * the parent/child tree as the builder flags propagatesCancellation, cancellable(false) and
 * cancelsParent steer it. The manager keeps its own ordering, counts leaves and cancels by type,
 * and a failing listener must not stop the others. RateLimiter and SerialExecutor are checked for
 * their slot and queue rules.
 */
package t3.utils.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import app.utils.docsview.TaskType;

class TaskRulesTest {
	private final TaskManager manager = new TaskManager(task -> ((Task) task).abort());

	/**
	 * Builds and starts a task, so it is running before the test acts on it.
	 */
	private Task running(String title, Task parent, TaskType type) {
		Task task = manager.newTask().title(title).parent(parent).type(type).create();
		task.start();
		return task;
	}

	@Test
	void cancellingFollowsTheTreeAndItsFlags() {
		Task copy = manager.newTask().title("copy").propagatesCancellation().create();
		copy.start();
		Task orders = running("orders", copy, TaskType.COPY);
		Task keeper = manager.newTask().title("keeper").cancellable(false).create();
		Task kept = running("kept", keeper, TaskType.COPY);
		Task child = manager.newTask().title("child").parent(running("parent", null, TaskType.EXPORT)).cancelsParent().create();

		// copy propagates cancellation, so its running child orders is cancelled too and ends in
		// ERROR.
		copy.cancel();
		assertTrue(orders.isCancelled());
		assertEquals(TaskState.ERROR, orders.getState());
		assertTrue(copy.isCancelled());

		// keeper was built with cancellable(false), and the test expects its child to be left
		// untouched.
		keeper.cancel();
		assertFalse(kept.isCancelled());

		// child carries cancelsParent, so its own cancel also marks its EXPORT parent as
		// cancelled.
		child.cancel();
		assertEquals(TaskState.ERROR, child.getState());
		assertTrue(child.getParent().isCancelled());
		// subtasks of a parent that does not propagate cancellation keep running until their work stops
		assertEquals(TaskState.RUNNING, child.getParent().getState());
	}

	@Test
	void managerKeepsNewestFirstCountsRunningLeavesAndCancelsByType() {
		Task export = running("export", null, TaskType.EXPORT);
		Task copy = running("copy", null, TaskType.COPY);
		running("part", copy, TaskType.COPY);
		manager.newTask().title("pending").create();
		// Newest first: pending was created last, so it heads the list even though it was never
		// started.
		assertEquals("pending", ((Task) manager.getTasks().get(0)).getTitle());
		// Two running leaves: export, which has no children, and part. copy has a child, and
		// pending never started.
		assertEquals(2, manager.countRunningLeaves());

		manager.cancelByType(TaskType.EXPORT);
		assertTrue(export.isCancelled());
		assertFalse(copy.isCancelled());
	}

	@Test
	void aListenerThatThrowsDoesNotStopTheOthers() {
		List<String> told = new ArrayList<>();
		// This listener throws on every event; the one added after it must still hear both events.
		manager.addListener(listener(task -> { throw new IllegalStateException(); }));
		manager.addListener(listener(task -> told.add(task.getTitle())));
		Task task = running("t", null, TaskType.OTHER);
		// Removing a running task is expected to raise onCancelled and then onRemoved, hence two
		// entries.
		manager.remove(task);
		assertEquals(List.of("t", "t"), told, "told of the cancel and of the removal");
	}

	private static TaskListener listener(Consumer<Task> onEvent) {
		return new TaskListener() {
			public void onAdded(Task task) { }
			public void onCancelled(Task task) { onEvent.accept(task); }
			public void onRemoved(Task task) { onEvent.accept(task); }
		};
	}

	@Test
	void rateLimiterRunsTwoAndQueuesTheThirdUntilARelease() {
		List<TaskHandle> started = new ArrayList<>();
		RateLimiter limiter = new RateLimiter(2);
		for (int i = 0; i < 3; i++) {
			// The cast makes started::add a Consumer<TaskHandle>, so each handle is stored as soon
			// as its work may begin.
			limiter.submit((Consumer<TaskHandle>) started::add);
		}
		assertEquals(2, started.size());
		// Finishing one of the two running handles frees a slot, and the queued third starts at
		// once. Releasing that finished handle again throws.
		started.get(0).finish();
		assertEquals(3, started.size());
		assertThrows(IllegalStateException.class, () -> limiter.release(started.get(0)));
		assertThrows(IllegalArgumentException.class, () -> new RateLimiter(0));
	}

	@Test
	void serialExecutorRunsOnlyTheLatestWaitingTask() throws Exception {
		SerialExecutor executor = new SerialExecutor();
		List<String> ran = new ArrayList<>();
		List<Future> waiting = new ArrayList<>();
		// submitted while the first task runs, so both wait; the newer one displaces the older
		Future first = executor.submit(() -> {
			waiting.add(executor.submit(() -> ran.add("older")));
			waiting.add(executor.submit(() -> ran.add("latest")));
		});
		first.get(5, TimeUnit.SECONDS);
		waiting.get(1).get(5, TimeUnit.SECONDS);
		assertTrue(waiting.get(0).isCancelled());
		assertEquals(List.of("latest"), ran);

		// a submission from another thread does not wait for the running task
		CountDownLatch started = new CountDownLatch(1);
		CompletableFuture<Boolean> release = new CompletableFuture<>();
		Future running = executor.submit(() -> {
			started.countDown();
			// completeOnTimeout turns a release that never comes into false after two seconds. The
			// expected "released true" therefore shows that the submit below returned while this
			// task was still blocked.
			ran.add("released " + release.completeOnTimeout(false, 2, TimeUnit.SECONDS).join());
		});
		started.await(5, TimeUnit.SECONDS);
		executor.submit(() -> { });
		release.complete(true);
		running.get(5, TimeUnit.SECONDS);
		assertEquals(List.of("latest", "released true"), ran);
	}
}
