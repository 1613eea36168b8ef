/*
 * Adapts the FieldTypeLabelProvider callbacks to an OperationHost. Events for one collection go to
 * the sub-operation keyed by joinNamespace(db, coll) through the host's withSubOperation. Notices
 * and plain text go to the parent side, and errors go to the host's reportError.
 */
package t3.utils.doctransfer;

import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;

import t3.process.FieldTypeLabelProvider;
import t3.utils.PluralUtils;
import app.utils.docsview.MessageLevel;
import t3.utils.tasks.TaskOperation;

class OperationRelay implements FieldTypeLabelProvider {
    final OperationHost operation;

    OperationRelay(OperationHost operation) {
        this.operation = operation;
    }

    @Override
    public void relayMessage(String db, String coll, String msg, MessageLevel style) {
        operation.withSubOperation(TransferOperation.joinNamespace(db, coll),
                (Consumer<TaskOperation>) op -> op.relayMessage(msg, style));
    }

    @Override
    public void relayNotice(String msg, MessageLevel style) {
        operation.parentOperation.relayMessage(msg, style);
    }

    @Override
    public void reportCounts(String db, String coll, long parentDocumentCount, long currentSubCollectionCount) {
        // With summaries enabled, the raw counts go to the sub-operation as progress; otherwise it
        // gets a text message built from the parent document count only.
        if (operation.summaryEnabled) {
            operation.withSubOperation(TransferOperation.joinNamespace(db, coll), (Consumer<TaskOperation>) op ->
                    op.reportProgress(parentDocumentCount, currentSubCollectionCount));
        } else {
            operation.withSubOperation(TransferOperation.joinNamespace(db, coll), (Consumer<TaskOperation>) op ->
                    op.reportMessage("Imported " + PluralUtils.plural(parentDocumentCount)));
        }
    }

    @Override
    public void reportError(String msg) {
        operation.reportError("Error", msg);
    }

    @Override
    public void reportSummary(String db, String coll, String msg, String documentsAffected, String documentsWritten) {
        // Blank counts are read as 0; non-numeric text makes parseLong throw NumberFormatException
        // before anything is reported.
        Long replaced = Long.parseLong(StringUtils.isBlank(documentsAffected) ? "0" : documentsAffected);
        Long written = Long.parseLong(StringUtils.isBlank(documentsWritten) ? "0" : documentsWritten);
        String replacedFormatted = String.format("%,d", replaced);
        String writtenFormatted = String.format("%,d", written);
        // Raw numbers inside msg are swapped for grouped ones, for example "1234 replaced" becomes
        // "1,234 replaced" under an English default locale, since %,d follows the default locale.
        String formattedMsg = msg.replace(String.valueOf(replaced), replacedFormatted).replace(String.valueOf(written), writtenFormatted);
        // replacedCount goes up by one per summary call, not by the number of replaced documents.
        operation.replacedCount.incrementAndGet();
        operation.withSubOperation(TransferOperation.joinNamespace(db, coll), (Consumer<TaskOperation>) op -> {
            op.relayMessage(formattedMsg, MessageLevel.NORMAL);
            // The sub-operation is completed first, and then the running process's result is
            // attached to it.
            op.complete();
            op.reportResult(operation.getProcess().getResult());
        });
    }

    @Override
    public void relayText(String text, MessageLevel style) {
        operation.relayMessage(text, style);
    }
}
