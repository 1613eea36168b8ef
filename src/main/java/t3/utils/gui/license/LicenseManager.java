/*
 * Gathers the licenses the license view shows, plus a profile summary, from four sources fetched
 * once at class load: a local store of trial and stored license records, the server license
 * manager, the account license manager and the account manager. collectLicenses reads each
 * source's current license and builds an ordered list by instanceof checks. buildSummary reuses
 * that list, without ended trials, next to the user's name and email. All members are static, so
 * every caller shares the same source instances.
 */
package t3.utils.gui.license;

import java.util.ArrayList;
import java.util.List;

import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;
import t3.common.license.License;
import t3.common.license.LicenseStore;
import t3.common.license.account.AccountLicenseManager;
import t3.common.license.standalone.LicenseRecord;
import t3.common.license.trial.TrialLicense;

public class LicenseManager {
    /**
     * A new store created and held by this class; the other three fields hold instances obtained
     * from their own classes.
     */
    private static final LicenseStore trialManager;
    private static final t3.common.license2.LicenseManager serverLicenseManager;
    private static final AccountLicenseManager accountLicenseManager;
    private static final AccountManager accountManager;

    static {
        trialManager = new LicenseStore();
        serverLicenseManager = t3.common.license2.LicenseManager.getInstance();
        accountLicenseManager = AccountLicenseManager.getInstance();
        accountManager = AccountManager.INSTANCE;
    }

    /**
     * Returns a raw List in display order: enterprise server license, enterprise stored record,
     * running trial, other server license, other stored record, account license, then the ended or
     * deactivated trial when includeUnavailableTrials is true. Each source adds at most one entry,
     * because the enterprise and non-enterprise checks exclude each other, as do the running and
     * ended trial checks. Example: a non-enterprise server license plus an active trial gives
     * [trial, server license].
     */
    public static List collectLicenses(boolean includeUnavailableTrials) {
        List licenses = new ArrayList();
        License oldSubscription = trialManager.getStoredLicense();
        License currentTrial = trialManager.getTrialLicense();
        License cloudSubscription = serverLicenseManager.getLicenseState();
        License cloudTrial = accountLicenseManager.getLicense();

        // Enterprise licenses come before the running trial, the others after it.
        if (cloudSubscription instanceof t3.common.license2.AccountLicense && cloudSubscription.isEnterprise()) {
            licenses.add(cloudSubscription);
        }

        if (oldSubscription instanceof LicenseRecord && oldSubscription.isEnterprise()) {
            licenses.add(oldSubscription);
        }

        // Show the running trial.
        if (currentTrial instanceof TrialLicense) {
            TrialLicense trialLic = (TrialLicense) currentTrial;
            if (!(trialLic.hasEnded() || trialLic.isDeactivated())) {
                licenses.add(currentTrial);
            }
        }

        if (cloudSubscription instanceof t3.common.license2.AccountLicense && !cloudSubscription.isEnterprise()) {
            licenses.add(cloudSubscription);
        }

        if (oldSubscription instanceof LicenseRecord && !oldSubscription.isEnterprise()) {
            licenses.add(oldSubscription);
        }

        // The account license is only listed when there is no server license.
        if (!(cloudSubscription instanceof t3.common.license2.AccountLicense)
                && cloudTrial instanceof t3.common.license.account.AccountLicense
                && cloudTrial.getStatus().isUnlicensed()) {
            // The account license must also report an unlicensed status; an account license with
            // any other status is not added here.
            licenses.add(cloudTrial);
        }

        // Ended or deactivated trials are only listed on request.
        if (currentTrial instanceof TrialLicense) {
            TrialLicense trial = (TrialLicense) currentTrial;
            if ((trial.hasEnded() || trial.isDeactivated()) && includeUnavailableTrials) {
                licenses.add(currentTrial);
            }
        }

        return licenses;
    }

    public static AccountManager getAccountManager() {
        return accountManager;
    }

    public static t3.common.license2.LicenseManager getServerLicenseManager() {
        return serverLicenseManager;
    }

    public static AccountDetails getAccountDetails() {
        return accountManager.getAccountDetails();
    }

    public static LicenseStore getTrialManager() {
        return trialManager;
    }

    /**
     * Takes the name from the server license when there is one. Otherwise it takes the name from
     * the account details, but only if the account license is present and details exist. In all
     * other cases logged-in stays false and the names stay empty, while the email comes from the
     * account details whenever they exist, independent of that choice.
     */
    public static ProfileInfo buildSummary() {
        boolean isLoggedIn = false;
        String firstName = "";
        String lastName = "";

        License newLicense = serverLicenseManager.getLicenseState();
        if (newLicense instanceof t3.common.license2.AccountLicense) {
            t3.common.license2.AccountLicense managedLic = (t3.common.license2.AccountLicense) newLicense;
            isLoggedIn = true;
            firstName = managedLic.getFirstName();
            lastName = managedLic.getLastName();
        } else {
            License oldLicense = accountLicenseManager.getLicense();
            if (oldLicense instanceof t3.common.license.account.AccountLicense &&
                    getAccountDetails() != null) {
                isLoggedIn = true;
                firstName = getAccountDetails().getFirstName();
                lastName = getAccountDetails().getLastName();
            }
        }


        return new ProfileInfo(
                firstName,
                lastName,
                accountManager.getAccountDetails() == null ? "" : accountManager.getAccountDetails().getEmail(),
                isLoggedIn,
                collectLicenses(false)
        );
    }
}
