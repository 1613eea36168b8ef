/*
 * Runs an external process from a ProcessStarter and reads its standard output as UTF-8 lines.
 * Each line, with tabs widened, goes to the subclass's processLine. The parent operation and
 * per-namespace sub-operations are completed when output ends, or failed on cancel or start
 * failure. Synchronizing on started guards both flags, so run starts at most one process, and only
 * one of end-of-output completion or cancel's failure notice takes effect. Tasks from addTask are
 * queued and handed to the process when it starts.
 */
package t3.utils.doctransfer;

import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.process.ProcessStartException;
import t3.process.ProcessStarter;
import t3.process.RunningProcess;
import app.utils.docsview.MessageLevel;
import app.utils.docsview.Operation;
import t3.utils.tasks.TaskOperation;

public abstract class TransferOperation implements Operation {

    protected final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Set by cancel and also when output ends normally, so it marks any finished operation, not
     * only a cancelled one.
     */
    protected final AtomicBoolean cancelled = new AtomicBoolean(false);
    protected final AtomicLong sequence = new AtomicLong(1);
    protected final AtomicLong replacedCount = new AtomicLong(0);

    protected final ProcessStarter builder;
    protected final TaskOperation parentOperation;
    /**
     * Keyed by namespace strings such as joinNamespace(db, coll); a null map becomes an empty one.
     */
    protected final Map<String, TaskOperation> subOperations;

    private List<Runnable> pendingTasks = new ArrayList<>();
    private RunningProcess process = null;

    public TransferOperation(ProcessStarter builder, TaskOperation parent, Map<String, TaskOperation> subOperations) {
        this.builder = Objects.requireNonNull(builder, "builder");
        this.parentOperation = Objects.requireNonNull(parent, "parent operation");
        this.subOperations = subOperations != null ? subOperations : Collections.emptyMap();
    }

    /**
     * Holding the lock means a task added while run is starting reaches the process exactly once:
     * either by the queue replay at start or directly here.
     */
    public void addTask(Runnable task) {
        synchronized (started) {
            pendingTasks.add(task);
            if (process != null) {
                process.addTask(task);
            }
        }
    }

    protected RunningProcess getProcess() {
        return process;
    }

    @Override
    public boolean isStarted() {
        return started.get();
    }

    @Override
    public boolean isRunning() {
        return !cancelled.get() && process != null && !process.isDone();
    }

    @Override
    public void cancel() {
        // The process is terminated and awaited under the lock, so run cannot start one meanwhile.
        // A cancel before run makes a later run return at once.
        synchronized (started) {

            // A second cancel, or a cancel after output ended normally, returns here without
            // failing anything.
            if (cancelled.get()) {
                return;
            }

            if (started.get() && process != null) {
                process.terminate();
                process.awaitTermination();
            }
            cancelled.set(true);
        }

        // notify
        Exception error = new Exception("Cancelled");
        subOperations.values().forEach(op -> op.fail("", error));
        parentOperation.fail("", error);
    }

    protected abstract void processLine(String line);

    @Override
    public void run() {
        synchronized (started) {

            if (cancelled.get() || started.get()) {
                return;
            }

            try {
                // If start throws, process stays null and started stays false. The error title
                // then reads "Could not start process", and a later run call may try again.
                process = builder.start();
                pendingTasks.forEach(process::addTask);
                started.set(true);
            } catch (ProcessStartException e) {
                Logger.error(e);
                reportError("Could not start " + (process != null ? process.describe() : "process"), e.getMessage());
                return;
            }
        }

        // Output is read outside the lock so cancel can terminate the process meanwhile; a read
        // error is logged and treated like end of stream.
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        for (; ; ) {
            String line;

            try {
                line = reader.readLine();
            } catch (IOException e) {
                Logger.error(e);
                line = null;
            }

            if (line == null) {
                // end of stream
                break;
            }

            processLine(normalizeLine(line));
        }

        synchronized (started) {
            // When cancel already ran, its failure notices stand and finish is skipped; otherwise
            // cancelled is set so a later cancel does nothing.
            if (cancelled.get()) {
                return;
            }
            cancelled.set(true);
        }
        finish();
    }

    /**
     * Each tab becomes four spaces, so "a\tb" reaches processLine as "a    b"; subclasses may
     * override this.
     */
    protected String normalizeLine(String line) {
        return line.replace("\t", "    ");
    }

    @Override
    public long getSequence() {
        return sequence.get();
    }

    @Override
    public long getReplacedCount() {
        return replacedCount.get();
    }

    /**
     * The parent is failed before the sub-operations, whereas cancel fails sub-operations first;
     * all share one exception object.
     */
    protected void reportError(String title, String message) {
        Exception ex = new Exception(message);
        parentOperation.fail(title, ex);
        subOperations.values().forEach(op -> op.fail(title, ex));
    }

    protected void finish() {
        parentOperation.complete();
        subOperations.values().forEach(TaskOperation::complete);
    }

    protected void relayMessage(String message, MessageLevel style) {
        parentOperation.relayMessage(message, style);
    }

    protected void withSubOperation(String namespace, Consumer f) {

        // An unknown namespace is logged as an error and f is not run.
        TaskOperation operation = (TaskOperation) subOperations.get(namespace);
        if (operation == null) {
            Logger.error(new NullPointerException("operation not found: " + namespace), "Operation {0} will NOT be ran", namespace);
            return;
        }

        f.accept(operation);
    }

    public static String userRolesNamespace(String database) {
        return database + ".$userRoles";
    }

    public static String oplogNamespace() {
        return ".$oplog";
    }

    public static String joinNamespace(String database, String collection) {
        return database + "." + collection;
    }

    /**
     * Null becomes empty and input is trimmed. Only names starting with ".$" are reworded, so
     * ".$oplog" gives "Oplog", while "admin.$userRoles" and "db.coll" come back unchanged.
     */
    public static String toDisplayName(String collection) {
        String res = Strings.nullToEmpty(collection).trim();
        if (res.startsWith(".$")) {
            return StringUtils.capitalize(res.substring(2));
        }
        return res;
    }
}
