/*
 * Defines the reporting calls that a long job makes on its task-list entry; Task implements them.
 * relayMessage keeps the caller's message level, and reportMessage uses the normal level.
 */
package t3.utils.tasks;

import app.utils.docsview.MessageLevel;

/**
 * What a long job reports to its entry in the task list: messages, progress and how it ended.
 */
public interface TaskOperation {

    void relayMessage(String message, MessageLevel level);

    void reportMessage(String message);

    void reportProgress(long done, long total);

    /**
     * Shows the outcome of the job (for example a tool's exit status) as a message.
     */
    void reportResult(Object result);

    void complete();

    void fail(String title, Exception error);
}
