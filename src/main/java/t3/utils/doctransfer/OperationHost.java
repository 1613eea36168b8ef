/*
 * Hands each output line of the external process, as TransferOperation passes it to processLine,
 * to an OperationRelay, which sends it to the task at normal level. The relay is built with this
 * host itself. summaryEnabled is only stored here, in a package-visible field.
 */
package t3.utils.doctransfer;

import java.util.Map;

import app.utils.docsview.MessageLevel;
import t3.process.ProcessStarter;
import t3.utils.tasks.TaskOperation;

/**
 * Runs an external tool for a task and relays each line of its output to the task.
 */
public class OperationHost extends TransferOperation {

    final boolean summaryEnabled;
    private final OperationRelay relay = new OperationRelay(this);

    public OperationHost(ProcessStarter builder, TaskOperation parent, Map<String, TaskOperation> subOperations, boolean summaryEnabled) {
        super(builder, parent, subOperations);
        this.summaryEnabled = summaryEnabled;
    }

    @Override
    protected void processLine(String line) {
        relay.relayText(line, MessageLevel.NORMAL);
    }
}
