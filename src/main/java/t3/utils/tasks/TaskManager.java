/*
 * Keeps the list of tasks, newest first, and tells registered listeners about additions,
 * cancellations and removals. Tasks are created through the FieldGroup returned by newTask, which
 * calls back into addTask. Cancelling walks down a task's subtasks and, where a task cancels its
 * parent, up the parent chain, calling onRemove for each task it visits. A listener that throws is
 * logged and does not stop the other listeners being notified.
 */
package t3.utils.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import t3.utils.swt.UiThread;
import app.utils.docsview.TaskType;

public class TaskManager implements Cloneable {

	// keeps the most recently added task first in list
	private final ArrayList tasks = new ArrayList<>();
	private final Consumer onRemove;

	private final List listeners = new ArrayList<>();

	public TaskManager(Consumer onRemove) {
		this.onRemove = onRemove;
	}

	public FieldGroup newTask() {
		return new FieldGroup(this);
	}

	/**
	 * Inserting at index 0 keeps the newest task first; listeners hear of the addition later
	 * through UiThread, while cancel and remove notify them on the calling thread.
	 */
	Task addTask(FieldGroup fields) {
		Task task = new Task(this, fields.parent, fields.title, fields.type, fields.styles, fields.description, fields.image,
				fields.cancellable, fields.async, fields.onFinish, fields.onCancel, fields.properties);
		tasks.add(0, task);
		notifyListeners((Consumer<TaskListener>) listener ->
				UiThread.asyncExec(() -> listener.onAdded(task)));
		return task;
	}

	public void notifyCancelled(Task task) {
		notifyListeners((Consumer<TaskListener>) listener ->
				listener.onCancelled(task));
	}

	/**
	 * Stops at a null or non-cancellable task and skips its subtree. Subtasks are visited with
	 * recursive false, so they never climb back up to the parent being handled. Only the starting
	 * task follows cancelsParent upward, and each ancestor reached that way may keep climbing.
	 */
	private void cancelTree(Task task, boolean recursive) {
		if (task == null || !task.isCancellable()) {
			return;
		}
		for (Task subtask : (List<Task>) task.getSubtasks()) {
			cancelTree(subtask, false);
		}
		onRemove.accept(task);

		// Pending tasks are failed; running or pending tasks whose parent propagates cancellation
		// are aborted, so a running task under a parent that does not propagate keeps its state
		// here.
		if (task.getState() == TaskState.PENDING) {
			task.markFailed("", new Exception("Cancelled"));
		}
		if (null != task.getParent() && task.getParent().propagatesCancellation()) {
			if (task.getState() == TaskState.RUNNING || task.getState() == TaskState.PENDING) {
				task.markAborted("", new Exception("Cancelled"));
			}
		}

		if (recursive && task.cancelsParent()) {
			cancelTree(task.parent, true);
		}
	}

	public void cancel(Task task) {
		cancelTree(task, true);
	}

	public void remove(Task task) {
		task.cancel(); // ensure cancelled
		tasks.remove(task);
		notifyListeners((Consumer<TaskListener>) listener -> listener.onRemoved(task));
	}

	/**
	 * Counts running tasks that have no running subtask; a running parent with a running subtask
	 * is left out.
	 */
	public int countRunningLeaves() {
		return (int) ((List<Task>) getTasks()).stream()
				.filter(task -> task.getState() == TaskState.RUNNING)
				// Leaf?
				.filter(task -> ((List<Task>) task.getSubtasks()).stream().filter(sub -> sub.getState() == TaskState.RUNNING).count() == 0)
				.count();
	}

	/**
	 * Returns an unmodifiable copy, so callers can iterate while tasks are added or removed.
	 */
	public List getTasks() {
		return List.copyOf(tasks);
	}

	public void addListener(final TaskListener listener) {
		listeners.add(listener);
	}

	public void notifyListeners(Consumer consumer) {
		for (TaskListener listener : (List<TaskListener>) listeners) {
			try {
				consumer.accept(listener);
			} catch (Exception e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * Loops over a copy, so changes to the task list during cancellation do not disturb the loop;
	 * types are matched by identity.
	 */
	public void cancelByType(TaskType type) {
		for (Task task : (List<Task>) getTasks()) {
			if (task.getType() == type) {
				task.cancel();
			}
		}
	}
}
