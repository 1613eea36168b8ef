/*
 * Tracks one background job for the task list, together with its label, messages and subtasks. run
 * or start moves the job from pending or waiting to running and starts a daemon timer that renews
 * the label every second. Progress and message reports rebuild the label through updateProgress,
 * which tells the manager's listeners on the UI thread. finish moves the task to DONE or ERROR
 * exactly once, stops the timer and refreshes the parent. Cancelling goes through the manager,
 * which calls abort on each task of the cancelled tree.
 */
package t3.utils.tasks;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.pmw.tinylog.Logger;

import t3.utils.NamedThread;
import t3.utils.swt.UiThread;
import app.utils.docsview.MessageLevel;
import app.utils.docsview.TaskType;

/**
 * One background job in the task list: its state, progress, messages and subtasks.
 */
public class Task implements TaskOperation {
    private static final long PROGRESS_INTERVAL_MILLIS = 1000;

    private final TaskManager manager;
    final Task parent;
    private final String title;
    private final TaskType type;
    private final Set<ProgressStyle> styles;
    private final String description;
    private final Image image;
    private final boolean cancellable;
    private final boolean async;
    private final Runnable onFinish;
    private final Runnable onCancel;
    private final Map<String, Object> properties;
    private final List<Task> subtasks = new CopyOnWriteArrayList<>();
    private final List<TaskMessage> messages = new CopyOnWriteArrayList<>();
    private final TaskLabel label;
    /**
     * Volatile fields, because the worker thread, the timer and the UI thread all read and write
     * them; only start and the state change in finish are synchronized.
     */
    private volatile TaskState state = TaskState.PENDING;
    private volatile long done;
    private volatile long total;
    private volatile long startedAt;
    private volatile long finishedAt;
    private volatile boolean cancelled;
    /**
     * Guarded by this task's lock: it is created in start and cancelled in finish, and both run
     * inside synchronized code.
     */
    private Timer timer;

    Task(TaskManager manager, Task parent, String title, TaskType type, Set<ProgressStyle> styles, String description, Image image,
         boolean cancellable, boolean async, Runnable onFinish, Runnable onCancel, Map<String, Object> properties) {
        this.manager = manager;
        this.parent = parent;
        this.title = title;
        this.type = type;
        this.styles = styles;
        this.description = description;
        this.image = image;
        this.cancellable = cancellable;
        this.async = async;
        this.onFinish = onFinish;
        this.onCancel = onCancel;
        this.properties = properties;
        // The label starts as the bare title and is rebuilt by updateProgress.
        this.label = new TaskLabel(this, new StyledString(title));
        if (parent != null) {
            // The task joins its parent's subtask list as it is built, so the parent's
            // finished-children count includes it from the start.
            parent.subtasks.add(this);
        }
    }

    /**
     * Runs the work on a background thread. A work that throws fails the task; when it returns, a task that
     * is not async is complete.
     */
    public void run(Consumer<Task> work) {
        // Called before the thread starts, so the task already shows as running when run returns.
        start();
        NamedThread thread = new NamedThread(() -> {
            try {
                work.accept(this);
                // Work that returned while cancelled ends as an error with the message
                // "Cancelled"; stateText then shows "cancelled" rather than "failed".
                if (cancelled) {
                    markFailed("", new Exception("Cancelled"));
                } else if (!async) {
                    // An async task stays running after the work returns, and its own code must
                    // later call complete or fail.
                    complete();
                }
            } catch (Exception e) {
                Logger.error(e, "Task {} failed", title);
                // Uses the title as the message prefix, for example "Import: disk full".
                markFailed(title, e);
            }
        }, "Task " + title);
        // A daemon thread, so an unfinished task does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The task runs from here on; its label and elapsed time are updated every second until it finishes.
     */
    public synchronized void start() {
        // Allowed only from PENDING or WAITING, so a second call, or a call after finish, leaves
        // the state, start time and timer unchanged.
        if (state != TaskState.PENDING && state != TaskState.WAITING) {
            return;
        }
        state = TaskState.RUNNING;
        startedAt = System.currentTimeMillis();
        timer = new Timer("Progress of " + title, true);
        timer.schedule(new ProgressTimerTask(this, timer), PROGRESS_INTERVAL_MILLIS, PROGRESS_INTERVAL_MILLIS);
        updateProgress();
    }

    /** The task waits (for example for a free slot) and shows so. */
    public void markWaiting() {
        state = TaskState.WAITING;
        updateProgress();
    }

    public void cancel() {
        if (!isCancellable()) {
            return;
        }
        manager.cancel(this);
        manager.notifyCancelled(this);
    }

    /**
     * What cancelling does to this task itself (TaskManager calls it through its onRemove for each task of
     * the cancelled tree): the work sees isCancelled and the task's own cancel handler runs once.
     */
    public void abort() {
        // Checks for a task that is already cancelled or finished, so onCancel runs at most once
        // and never after the task has ended.
        if (cancelled || isFinished()) {
            return;
        }
        cancelled = true;
        if (onCancel != null) {
            onCancel.run();
        }
        updateProgress();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isCancellable() {
        // Turns false as soon as the task finishes, which disables the Cancel button for ended
        // tasks.
        return cancellable && !isFinished();
    }

    public boolean propagatesCancellation() {
        // Only a Boolean TRUE under the key counts; a missing key or any other value gives false.
        return Boolean.TRUE.equals(properties.get(FieldGroup.PROPAGATES_CANCELLATION));
    }

    public boolean cancelsParent() {
        return Boolean.TRUE.equals(properties.get(FieldGroup.CANCELS_PARENT));
    }

    @Override
    public void complete() {
        finish(TaskState.DONE);
    }

    @Override
    public void fail(String title, Exception error) {
        markFailed(title, error);
    }

    public void markFailed(String title, Exception error) {
        addMessage(prefix(title) + error.getMessage(), MessageLevel.ERROR);
        finish(TaskState.ERROR);
    }

    /**
     * Ends a task whose parent was cancelled; it counts as failed and says it was aborted.
     */
    public void markAborted(String title, Exception error) {
        addMessage(prefix(title) + "Aborted (" + error.getMessage() + ")", MessageLevel.WARNING);
        finish(TaskState.ERROR);
    }

    private static String prefix(String title) {
        // A null or empty title gives no prefix: "" with message "x" shows "x", while "Copy" shows
        // "Copy: x".
        return title == null || title.isEmpty() ? "" : title + ": ";
    }

    private void finish(TaskState end) {
        // The check and the state change share one lock, so two racing finish calls end the task
        // once and only the first end state counts.
        synchronized (this) {
            if (isFinished()) {
                return;
            }
            state = end;
            finishedAt = System.currentTimeMillis();
            // A task that never started gets startedAt equal to finishedAt, so its elapsed time
            // reads 0 s.
            if (startedAt == 0) {
                startedAt = finishedAt;
            }
            if (timer != null) {
                timer.cancel();
            }
        }
        // onFinish and the listener updates run outside the lock, and only for DONE; an error or
        // cancellation skips onFinish.
        if (end == TaskState.DONE && onFinish != null) {
            onFinish.run();
        }
        updateProgress();
        if (parent != null) {
            // The parent's label may count finished children, so it is rebuilt as well.
            parent.updateProgress();
        }
    }

    public boolean isFinished() {
        return state == TaskState.DONE || state == TaskState.ERROR;
    }

    @Override
    public void relayMessage(String message, MessageLevel level) {
        addMessage(message, level);
    }

    @Override
    public void reportMessage(String message) {
        addMessage(message, MessageLevel.NORMAL);
    }

    @Override
    public void reportResult(Object result) {
        if (result != null) {
            addMessage("Result: " + result, MessageLevel.NORMAL);
        }
    }

    /** A message equal to the last one is not repeated. */
    private void addMessage(String text, MessageLevel level) {
        TaskMessage message = new TaskMessage(text, level);
        // Compared only with the last message, using TaskMessage.equals, so A, A, B keeps A and B
        // while A, B, A keeps all three.
        if (messages.isEmpty() || !messages.get(messages.size() - 1).equals(message)) {
            messages.add(message);
        }
        updateProgress();
    }

    @Override
    public void reportProgress(long done, long total) {
        this.done = done;
        this.total = total;
        // The first progress report starts a pending task. A waiting or running task only stores
        // the numbers, which appear at the next label rebuild.
        if (state == TaskState.PENDING) {
            start();
        }
    }

    /**
     * Renews the label from the state and progress, and tells the task list.
     */
    public void updateProgress() {
        // The label is rebuilt on the calling thread; only the listeners' onChanged is posted to
        // the UI thread.
        label.label = buildLabel();
        manager.notifyListeners((Consumer<TaskListener>) listener -> UiThread.asyncExec(listener::onChanged));
    }

    private StyledString buildLabel() {
        StyledString text = new StyledString(title);
        long doneNow = done;
        long totalNow = total;
        // With this style the progress counts finished subtasks instead: 2 of 5 subtasks done
        // gives "2 of 5 (40%)".
        if (styles.contains(ProgressStyle.PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)) {
            doneNow = subtasks.stream().filter(Task::isFinished).count();
            totalNow = subtasks.size();
        }
        String progress = "";
        // A total of 0 shows no progress and avoids dividing by zero. Integer division rounds
        // down: 3 of 8 gives 37%. Math.min caps a report of 12 of 10 at 100%.
        if (!styles.contains(ProgressStyle.INDETERMINATE_PROGRESS) && totalNow > 0) {
            long percent = Math.min(100, doneNow * 100 / totalNow);
            progress = styles.contains(ProgressStyle.SHOW_PROGRESS_PERCENTAGE_ONLY) ? percent + "%"
                    : String.format("%,d of %,d (%d%%)", doneNow, totalNow, percent);
        }
        if (!progress.isEmpty() && styles.contains(ProgressStyle.PROGRESS_IN_TITLE)) {
            text.append(" " + progress);
        }
        // The state text always appears, between the in-title progress and the end progress, for
        // example "Export 3 of 8 (37%) - running for 12 s".
        text.append(" - " + stateText(), StyledString.DECORATIONS_STYLER);
        if (!progress.isEmpty() && styles.contains(ProgressStyle.ADD_PROGRESS_AT_END)) {
            text.append(" " + progress, StyledString.COUNTER_STYLER);
        }
        return text;
    }

    private String stateText() {
        switch (state) {
            case DONE:
                return "done in " + formatElapsed();
            case ERROR:
                return cancelled ? "cancelled" : "failed after " + formatElapsed();
            case RUNNING:
                // A cancelled task that is still running reads "cancelling, 4 s" until its work
                // returns.
                return (cancelled ? "cancelling, " : "running for ") + formatElapsed();
            case WAITING:
                return "waiting";
            default:
                return "pending";
        }
    }

    private String formatElapsed() {
        long seconds = getElapsed() / 1000;
        // Whole seconds, rounded down: 125000 ms gives 125 s, shown as "2 min 5 s"; 59999 ms gives
        // "59 s".
        return seconds < 60 ? seconds + " s" : seconds / 60 + " min " + seconds % 60 + " s";
    }

    public long getElapsed() {
        if (startedAt == 0) {
            return 0;
        }
        // Before start this is 0. While running it grows with the clock, and after finish it stays
        // fixed at finishedAt minus startedAt.
        return (finishedAt != 0 ? finishedAt : System.currentTimeMillis()) - startedAt;
    }

    /**
     * The description and, unless the styles leave them out, the last progress message or the done text.
     */
    public String getDescription() {
        StringBuilder text = new StringBuilder(description);
        if (!messages.isEmpty() && !styles.contains(ProgressStyle.NO_PROGRESS_MESSAGE_IN_DESCRIPTION)) {
            // Only the newest message is added, and on its own line only when text already
            // precedes it.
            text.append(text.length() > 0 ? "\n" : "").append(messages.get(messages.size() - 1).text.getString());
        }
        if (state == TaskState.DONE && !styles.contains(ProgressStyle.NO_DONE_MESSAGE_IN_DESCRIPTION)) {
            text.append(text.length() > 0 ? "\n" : "").append("Done in ").append(formatElapsed());
        }
        return text.toString();
    }

    public TaskLabel getLabel() {
        return label;
    }

    public List<TaskMessage> getMessages() {
        // Snapshots, so callers can iterate while the worker keeps adding messages or subtasks.
        return List.copyOf(messages);
    }

    public boolean hasWarnings() {
        return messages.stream().anyMatch(TaskMessage::isWarning);
    }

    public List getSubtasks() {
        return List.copyOf(subtasks);
    }

    public Task getParent() {
        return parent;
    }

    public TaskState getState() {
        return state;
    }

    public TaskType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public Image getImage() {
        return image;
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    @Override
    public String toString() {
        return label.getLabel().getString();
    }
}
