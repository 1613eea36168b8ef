/*
 * Turns transfer listener events into user notifications through a Notifier, each titled with the
 * operation type. Every callback first checks notifier.isActive(task) and does nothing once the
 * task is inactive. Success posts a progress line and then an info notice. That notice carries a
 * document summary only when showSummary is set and is empty otherwise.
 */
package t3.utils.doctransfer;

import com.google.common.base.Strings;

import t3.utils.dataio.task.TransferListener;
import t3.utils.dataio.task.TransferProgress;
import app.utils.docsview.Notifier;
import app.utils.docsview.QueryHandle;

class ProgressNotifier implements TransferListener {

    final Notifier notifier;
    final QueryHandle task;
    final OperationType type;
    final boolean showSummary;
    final String messagePrefix;

    final LicenseCard formatter;

    ProgressNotifier(LicenseCard formatter, Notifier notifier, QueryHandle task, OperationType type, boolean showSummary, String messagePrefix) {
        this.formatter = formatter;
        this.notifier = notifier;
        this.task = task;
        this.type = type;
        this.showSummary = showSummary;
        this.messagePrefix = messagePrefix;
    }

    public void onSuccess(TransferProgress progress) {
        if (!notifier.isActive(task)) {
            return;
        }

        notifier.progress(type + " finished");

        String m = "";
        if (showSummary) {

            // A non-empty message on a successful transfer is shown as a warning before the
            // summary.
            String err = progress.getMessage();
            if (!Strings.isNullOrEmpty(err)) {
                notifier.warn(type.toString(), err);
            }

            // Here getRead counts skipped documents and getWritten replaced ones. With documents
            // 100, read 10 and written 5, the summary reports 90 imported, 10 skipped and 5
            // replaced, each number passed through formatter.format.
            int written = progress.getDocuments() - progress.getRead();
            m = formatter.format(written) + " document(s) ";

            switch (type) {
                case IMPORT:
                    m += "imported";
                    break;
                case EXPORT:
                    m += "exported";
                    break;
                case COPY:
                    m += "copied";
                    break;
            }

            // Zero counts are left out, so a transfer with nothing skipped or replaced reads only
            // "N document(s) imported.".
            m += (progress.getRead() == 0) ? "" : ", " + formatter.format(progress.getRead()) + " skipped";
            m += (progress.getWritten() == 0) ? "" : ", " + formatter.format(progress.getWritten()) + " replaced";
            m += ".";
        }

        notifier.info(type + " Documents", m);
    }

    public void onCancel(TransferProgress progress) {
        if (!notifier.isActive(task)) {
            return;
        }
        notifier.error(type + " Documents", new Exception(type + " cancelled"));
    }

    public void onError(TransferProgress progress, Throwable error) {
        if (!notifier.isActive(task)) {
            return;
        }

        notifier.error(type + " Documents", error);
    }

    public void onProgressMessage(String message) {
        if (!notifier.isActive(task)) {
            return;
        }

        notifier.progress(messagePrefix + message);
    }
}
