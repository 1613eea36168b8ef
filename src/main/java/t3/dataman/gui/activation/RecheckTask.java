/*
 * Runs on a timer thread and reads there whether an account was obtained. It then hands the rest
 * to the UI thread, which clears the pending flag, reloads access, stops the page's spinner and
 * records the result.
 */
package t3.dataman.gui.activation;

import static t3.utils.swt.UiThread.asyncExec;

import java.util.TimerTask;

import t3.utils.AccessChecker;

/**
 * Runs once after the browser sign-in returned: the login counts as accepted when it brought an
 * account. An accepted login moves the page on; otherwise the wizard shows its error page.
 */
class RecheckTask extends TimerTask {

    final BrowserLoginPage page;

    RecheckTask(BrowserLoginPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        final boolean accepted = page.accountManager.getAccountDetails() != null;
        asyncExec(() -> {
            // The wizard may have closed before this ran; in that case nothing is touched.
            if (page.getControl() == null || page.getControl().isDisposed()) {
                return;
            }
            AccessChecker.setActivationPending(false);
            AccessChecker.reload();
            page.spinner.stop();
            page.canProceed = true;
            page.codeAccepted = accepted;
            // A hidden page keeps the flags set here for use when it is next refreshed.
            if (!page.isShowing()) {
                return;
            }
            if (accepted) {
                page.refresh();
            } else {
                page.getWizard().getContainer().showPage(page.getNextPage());
            }
        });
    }
}
