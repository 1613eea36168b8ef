package t3.utils.connman.tools;

import java.util.regex.Pattern;

import t3.process.ProcessStarter;
import t3.utils.doctransfer.OperationHost;
import t3.utils.tasks.TaskOperation;

/**
 * One mongodump or mongorestore run for a task: every output line goes to the task, each collection
 * done counts as progress, and a "Failed: ..." line or an exit code other than 0 fails the task
 * with the tool's error.
 */
class ToolOperation extends OperationHost {
    private static final Pattern COLLECTION_DONE = Pattern.compile("(done dumping|finished restoring) \\S+ \\(");

    private final String toolName;
    private final long collections;
    private long collectionsDone;
    private boolean failed;

    ToolOperation(String toolName, ProcessStarter starter, TaskOperation task, long collections) {
        super(starter, task, null, false);
        this.toolName = toolName;
        this.collections = collections;
    }

    @Override
    protected void processLine(String line) {
        super.processLine(line);
        int failure = line.indexOf("Failed: ");
        if (failure >= 0) {
            fail(line.substring(failure + "Failed: ".length()));
        } else if (COLLECTION_DONE.matcher(line).find()) {
            parentOperation.reportProgress(++collectionsDone, collections);
        }
    }

    @Override
    protected void finish() {
        getProcess().awaitTermination();
        Object result = getProcess().getResult();
        if (!failed && !"exit code 0".equals(result)) {
            fail(String.valueOf(result));
        }
        if (!failed) {
            parentOperation.reportResult(result);
            super.finish();
        }
    }

    private void fail(String error) {
        if (!failed) {
            failed = true;
            reportError(toolName + " failed", error);
        }
    }
}
