/*
 * Timer task that, each time it fires, starts a separate non-daemon thread running the owner's
 * refreshIfDue and returns at once.
 */
package t3.common.license2;

import java.util.TimerTask;

class RefreshTimerTask extends TimerTask {

    final LicenseManager owner;

    RefreshTimerTask(LicenseManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Thread t = new Thread(owner::refreshIfDue, "License refresh (triggered by timer)");
        t.setDaemon(false);
        t.start();
    }
}
