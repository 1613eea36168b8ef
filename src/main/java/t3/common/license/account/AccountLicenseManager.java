/*
 * Decides whether the signed-in account should appear as an unlicensed account. That holds only
 * when account details exist and the license2 manager's token state is none. The single shared
 * instance holds no state, so each call rereads both.
 */
package t3.common.license.account;

import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;
import t3.common.license.License;
import t3.common.license2.LicenseManager;

/**
 * The licence of the signed-in account when its usage token holds none.
 */
public class AccountLicenseManager {

    private static final AccountLicenseManager INSTANCE = new AccountLicenseManager();

    public static AccountLicenseManager getInstance() {
        return INSTANCE;
    }

    /**
     * An AccountLicense while signed in without a licence from the token, else NONE_LICENSE.
     */
    public License getLicense() {
        AccountDetails account = AccountManager.INSTANCE.getAccountDetails();
        // Any licence from the token, active or not, suppresses the AccountLicense, so the two
        // never appear together.
        if (account == null || !LicenseManager.getInstance().getLicenseState().isNone()) {
            return License.NONE_LICENSE;
        }
        return new AccountLicense(account);
    }
}
