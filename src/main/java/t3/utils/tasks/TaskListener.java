/*
 * Callbacks for tasks being added, cancelled and removed; onChanged is optional and does nothing
 * by default.
 */
package t3.utils.tasks;

public interface TaskListener {
	void onAdded(Task task);

	void onCancelled(Task task);

	void onRemoved(Task task);

	default void onChanged() {
	}
}
