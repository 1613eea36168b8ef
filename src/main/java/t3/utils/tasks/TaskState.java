/*
 * States a task can be in; TaskManager checks RUNNING and PENDING when it cancels and counts
 * tasks.
 */
package t3.utils.tasks;

public enum TaskState {
	RUNNING, DONE, ERROR, PENDING,
	WAITING
}
