package t3.common.license2;

import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.Timer;

import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.license.fetch.LicenseFetchException;
import t3.common.license.fetch.LicenseInstaller;
import t3.common.license.fetch.LicenseRequest;
import t3.dataman.gui.MainWindow;
import t3.utils.AccessChecker;
import t3.utils.swt.UiThread;

/**
 * Facade class to access all necessary functions of the license mechanism.
 */
public class LicenseManager {
    private final UsageTokenStore store;
    private final LicenseInstaller installer;

    /**
     * A daemon thread, so a pending refresh never keeps the JVM running at exit.
     */
    private final Timer timer = new Timer("Periodic license refresh timer", true);

    /**
     * Created lazily under the lock of getInstance; the package-private constructor lets a
     * different store and installer be passed in.
     */
    private static LicenseManager instance;

    /**
     * Number of consecutive failed installs; a successful install resets it to 0.
     */
    private int failureCount = 0;

    public static synchronized LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager(UsageTokenStore.getInstance(), new LicenseInstaller());
        }
        return instance;
    }

    LicenseManager(UsageTokenStore store, LicenseInstaller installer) {
        this.store = store;
        this.installer = installer;
    }

    /**
     * Starts a background timer that periodically refreshes the license as needed.
     */
    public void startPeriodicRefresh() {
        Duration d = Duration.ofMinutes(5);
        if (AccessChecker.isDevelopmentMode()) {
            d = Duration.ofSeconds(30);
        }
        // The first run comes one full period after scheduling, not at once: 5 minutes, or 30
        // seconds in development mode.
        timer.schedule(new RefreshTimerTask(this), d.toMillis(), d.toMillis());
    }

    /**
     * Called from the timer task; refreshes the license when the token's refresh time has passed.
     */
    final void refreshIfDue() {
        Logger.debug("Periodic license refresh - checking if refresh is due");

        UsageToken token = store.loadUsageToken();
        if (token == null) {
            return;
        }

        // Due only once refreshAfter is strictly before the current time.
        if (token.getRefreshAfter().isBefore(Instant.now())) {
            Logger.debug("Periodic license refresh - refreshing license");

            // Runs on the timer thread, so the blocking install (30 seconds by default) does not
            // stall the UI.
            getInstance().refreshLicense();

            // Refresh the main window on the UI thread
            UiThread.runLater(() -> {
                AccessChecker.recheck();
                // The main window may not exist, so the title update is skipped then.
                MainWindow mw = t3.dataman.gui.MainWindow.getInstance();
                if (mw != null) {
                    mw.updateTitle();
                }
            });
        }
    }

    /**
     * Returns a license object derived from the usage token stored in the usage token
     * store. If the token is missing, holds no license, or cannot be wrapped,
     * then the license is returned as "none license".
     */
    public License getLicenseState() {
        UsageToken token = store.loadUsageToken();
        if (token == null) {
            return License.NONE_LICENSE;
        }

        // Token without a license
        if (!token.hasLicense()) {
            return License.NONE_LICENSE;
        }

        // Wrap the token with the license interface
        try {
            // Any failure while wrapping falls back to NONE_LICENSE instead of reaching the
            // caller.
            return new AccountLicense(token);
        } catch (Exception e) {
            Logger.error(e);
            return License.NONE_LICENSE;
        }
    }

    /**
     * Forgets the current license
     */
    public void clearLicense() {
        // Saving null is how the stored token is forgotten.
        store.saveUsageToken(null);
    }

    /**
     * Acquires a new usage token with the default timeout.
     */
    public void refreshLicense() {
        installLicense(-1);
    }

    /**
     * Acquires a new usage token and stores it.
     */
    public void installLicense(int timeoutMillis) {
        // Zero or negative means the default of 30000 ms, i.e. 30 seconds.
        if (timeoutMillis <= 0) {
            timeoutMillis = 30000;
        }

        try {
            UsageToken token = installer.install(timeoutMillis);
            store.saveUsageToken(token);

            failureCount = 0;
        } catch (Exception e) {
            Logger.warn(e, "Failed to install license");
            ++failureCount;
        }

        // Update last refresh attempt, even in the case of failure
        store.setLastRefreshAttempt(Instant.now());
    }

    /**
     * Returns whether to warn the user about refreshing their license,
     * the time left until the token expires, and the number of failed attempts.
     */
    public RefreshSchedule getRefreshSchedule() {
        UsageToken token = store.loadUsageToken();
        Instant lastAttempt = store.getLastRefreshAttempt();

        // All must hold. The last attempt must postdate refreshAfter, so the warning appears only
        // after a refresh was tried for the current token.
        boolean displayWarning =
            token != null &&
                lastAttempt != null &&
                lastAttempt.isAfter(token.getRefreshAfter()) &&
                Instant.now().isAfter(token.getWarnUserAfter()) &&
                token.hasLicense()
        ;

        // if there is a token, return time left until it expires
        Duration timeLeft = token != null ?
            Duration.between(Instant.now(), token.getTokenExpires()) :
            Duration.ZERO
        ;

        // timeLeft is negative once the token has expired and zero when there is no token.
        return new RefreshSchedule(displayWarning, timeLeft, failureCount);
    }

    public boolean isValid() {
        UsageToken token = store.loadUsageToken();
        return token != null && token.isContactDetailsNeeded();
    }

    public String getLicenseId() {
        UsageToken token = store.loadUsageToken();
        // An empty string rather than null when no token is stored.
        return token != null ? token.getLicenseId() : "";
    }

    public String getHolder() {
        UsageToken token = store.loadUsageToken();
        return token != null ? token.getLastName() : "";
    }

    public void requestLicense(String email, String name, String password) throws LicenseFetchException, IOException {
        LicenseInstaller installer = new LicenseInstaller();
        installer.install(new LicenseRequest(email, name, password));

        // Exceptions from the request propagate; a failed refresh afterwards is only logged and
        // counted.
        refreshLicense();
    }
}
