/*
 * Delegating listener that swallows the success event while forwarding cancel, error and progress
 * events to its delegate.
 */
package t3.utils.doctransfer;

import t3.utils.dataio.task.TransferListener;
import t3.utils.dataio.task.TransferProgress;

class SilentListener extends DelegatingListener {

    final LicenseCard formatter;

    SilentListener(LicenseCard formatter, TransferListener delegate) {
        super(delegate);

        this.formatter = formatter;
    }

    @Override
    public void onSuccess(TransferProgress progress) {
        // success is intentionally not forwarded to the delegate
    }
}
