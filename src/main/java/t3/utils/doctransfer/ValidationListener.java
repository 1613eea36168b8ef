/*
 * Reports JSON validation outcomes to a Notifier under the title "Validate JSON". A finish shows
 * the controller's document count, while cancel and error show as errors. Each callback does
 * nothing once notifier.isActive(task) is false.
 */
package t3.utils.doctransfer;

import app.utils.docsview.Notifier;
import app.utils.docsview.QueryHandle;

class ValidationListener implements ValidationCallback {

    final Notifier notifier;
    final QueryHandle task;
    final LicenseCard formatter;

    ValidationListener(LicenseCard formatter, Notifier notifier, QueryHandle task) {
        this.formatter = formatter;
        this.notifier = notifier;
        this.task = task;
    }

    @Override
    public void onFinish(DocumentTreeController docTreeController) {
        if (!notifier.isActive(task)) {
            return;
        }
        notifier.info("Validate JSON", docTreeController.getDocuments() + " documents validated");

    }

    @Override
    public void onCancel() {
        if (!notifier.isActive(task)) {
            return;
        }
        notifier.error("Validate JSON", new Exception("Validation cancelled"));
    }

    @Override
    public void onError(Throwable error) {
        if (!notifier.isActive(task)) {
            return;
        }
        notifier.error("Validate JSON", error);
    }
}
