/*
 * Turns the Notifier calls of a transfer or a validation into calls on one Task. info and warn
 * become relayed messages at normal or warning level, progress becomes the task's reported
 * message, and error fails the task. isActive turns false once the task is cancelled, whatever
 * handle it is asked about.
 */
package t3.utils.doctransfer;

import app.utils.docsview.MessageLevel;
import app.utils.docsview.Notifier;
import app.utils.docsview.QueryHandle;
import t3.utils.tasks.Task;

/**
 * Shows what a transfer reports in its entry of the task list; reports stop once the task is cancelled.
 */
class TaskNotifier implements Notifier {

    private final Task task;

    TaskNotifier(Task task) {
        this.task = task;
    }

    @Override
    public boolean isActive(QueryHandle handle) {
        return !task.isCancelled();
    }

    @Override
    public void info(String title, String message) {
        // An empty message shows the title alone, with no trailing colon.
        task.relayMessage(message.isEmpty() ? title : title + ": " + message, MessageLevel.NORMAL);
    }

    @Override
    public void warn(String title, String message) {
        task.relayMessage(title + ": " + message, MessageLevel.WARNING);
    }

    @Override
    public void error(String title, Throwable error) {
        // Task.fail takes an Exception, so a Throwable that is not one, such as an Error, is
        // wrapped.
        task.fail(title, error instanceof Exception ? (Exception) error : new Exception(error));
    }

    @Override
    public void progress(String message) {
        task.reportMessage(message);
    }
}
