/*
 * Holds the settings of a task before it exists: the manager reads these package-level fields in
 * addTask, the setters only fill them, and nothing happens until create or start is called.
 */
package t3.utils.tasks;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Image;

import app.utils.docsview.TaskType;

/**
 * Collects the fields of a new task (from TaskManager.newTask()); create() adds the task to the manager,
 * start(work) also runs it in the background.
 */
public class FieldGroup {
    static final String PROPAGATES_CANCELLATION = "propagatesCancellation";
    static final String CANCELS_PARENT = "cancelsParent";

    private final TaskManager manager;
    /**
     * Package-level and non-final so TaskManager can read them when it builds the task.
     */
    Task parent;
    String title = "";
    TaskType type = TaskType.OTHER;
    /**
     * The default style is replaced as a whole by style(), never added to.
     */
    EnumSet<ProgressStyle> styles = EnumSet.of(ProgressStyle.ADD_PROGRESS_AT_END);
    String description = "";
    Image image;
    boolean cancellable = true;
    boolean async;
    Runnable onFinish;
    Runnable onCancel;
    Map<String, Object> properties = new HashMap<>();

    FieldGroup(TaskManager manager) {
        this.manager = manager;
    }

    public FieldGroup parent(Task parent) {
        this.parent = parent;
        return this;
    }

    public FieldGroup title(String title) {
        this.title = title;
        return this;
    }

    public FieldGroup type(TaskType type) {
        this.type = type;
        return this;
    }

    /** Replaces the default style (progress at the end of the label). */
    public FieldGroup style(ProgressStyle... styles) {
        // A new set is made on each call; style() with no arguments leaves the task with no style
        // at all.
        this.styles = EnumSet.noneOf(ProgressStyle.class);
        this.styles.addAll(java.util.Arrays.asList(styles));
        return this;
    }

    public FieldGroup description(String description) {
        this.description = description;
        return this;
    }

    public FieldGroup image(Image image) {
        this.image = image;
        return this;
    }

    public FieldGroup cancellable(boolean cancellable) {
        this.cancellable = cancellable;
        return this;
    }

    /**
     * An async task is not done when its work returns: the work (or what it starts) calls complete or fail.
     */
    public FieldGroup async(boolean async) {
        this.async = async;
        return this;
    }

    public FieldGroup onFinish(Runnable onFinish) {
        this.onFinish = onFinish;
        return this;
    }

    public FieldGroup onCancel(Runnable onCancel) {
        this.onCancel = onCancel;
        return this;
    }

    /** Cancelling this task aborts its running subtasks. */
    public FieldGroup propagatesCancellation() {
        // Stored as a property under a fixed key rather than as a field, so the manager reads it
        // from properties.
        properties.put(PROPAGATES_CANCELLATION, true);
        return this;
    }

    /** Cancelling this task cancels its parent too. */
    public FieldGroup cancelsParent() {
        properties.put(CANCELS_PARENT, true);
        return this;
    }

    public FieldGroup property(String key, Object value) {
        properties.put(key, value);
        return this;
    }

    public Task create() {
        // Each call hands the same settings to addTask again; the task that is returned comes from
        // the manager.
        return manager.addTask(this);
    }

    /**
     * Adds the task and runs the work on a background thread.
     */
    public Task start(Consumer<Task> work) {
        // The task is added to the manager before its work is run, so it is already registered
        // when the work starts.
        Task task = create();
        task.run(work);
        return task;
    }
}
