/*
 * Timer job that updates a task's progress on each tick; once the task is finished it cancels
 * itself and the whole timer.
 */
package t3.utils.tasks;

import java.util.Timer;
import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {

	final Timer timer;
	final Task task;

	ProgressTimerTask(Task task, Timer timer) {
		this.task = task;
		this.timer = timer;
	}

	@Override
	public void run() {
		if (task.isFinished()) {
			cancel();
			timer.cancel();
		} else {
			task.updateProgress();
		}
	}

}
