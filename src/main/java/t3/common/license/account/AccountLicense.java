/*
 * A signed-in account without a licence: it covers no edition and its status is always expired, so
 * anything looking for an active licence passes over it. Its visitor hook dispatches to the
 * AccountLicense overload.
 */
package t3.common.license.account;

import java.util.EnumSet;

import t3.common.account.AccountDetails;
import t3.common.license.License;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;
import t3.utils.Edition;

/**
 * A signed-in account that holds no licence.
 */
public class AccountLicense implements License {

    private final AccountDetails account;

    public AccountLicense(AccountDetails account) {
        this.account = account;
    }

    public AccountDetails getAccount() {
        return account;
    }

    @Override
    public String getName() {
        return "ACCOUNT";
    }

    @Override
    public String getDisplayName() {
        // The account must not be null; AccountLicenseManager builds this only when account
        // details exist.
        return "Nimbus Desk account " + account.getEmail();
    }

    @Override
    public String getDisplayInfoString() {
        return getDisplayName() + "\nNo license";
    }

    @Override
    public Object accept(LicenseVisitor licenseVisitor) {
        return licenseVisitor.visit(this);
    }

    @Override
    public EnumSet<Edition> getEditions() {
        return EnumSet.noneOf(Edition.class);
    }

    @Override
    public String toCrashReportEditionFieldText() {
        // Gives "Account|" followed by the state of the expired status.
        return "Account|" + getStatus().getState();
    }

    @Override
    public LicenseStatus getStatus() {
        return LicenseStatus.createExpired("Your account has no license.");
    }
}
