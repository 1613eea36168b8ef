/*
 * Pairs a task with a styled label; the volatile field makes a label written on one thread visible
 * to later readers on another.
 */
package t3.utils.tasks;

import org.eclipse.jface.viewers.StyledString;

public class TaskLabel {

	private final Task task;
	volatile StyledString label;

	TaskLabel(Task task, StyledString label) {
		this.task = task;
		this.label = label;
	}

	public Task getTask() {
		return task;
	}

	public StyledString getLabel() {
		return label;
	}
}
