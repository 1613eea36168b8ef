/*
 * Single license for the community edition, covering only ROBO. Its names and display texts are
 * fixed. getStatus asks AccountManager on every call: with no account details it reports NO_SEAT
 * with "Not logged in.", otherwise an active status.
 */
package t3.common.license;

import java.util.EnumSet;

import t3.common.account.AccountManager;
import t3.utils.Edition;

public enum RoboLicense implements License {
    INSTANCE;

    private final AccountManager accountManager = AccountManager.INSTANCE;
    @Override
    public String getName() {
        return "ROBO_LICENSE";
    }

    @Override
    public String getDisplayName() {
        return "Acme Explorer Community Edition";
    }

    @Override
    public String getDisplayInfoString() {
        return getDisplayName();
    }

    @Override
    public Object accept(LicenseVisitor licenseVisitor) {
        return licenseVisitor.visit(this);
    }

    @Override
    public EnumSet<Edition> getEditions() {
        return EnumSet.of(Edition.ROBO);
    }

    @Override
    public String toCrashReportEditionFieldText() {
        // Enum toString is not overridden here, so this returns the constant name INSTANCE.
        return toString();
    }

    @Override
    public LicenseStatus getStatus() {
        if (accountManager.getAccountDetails() == null){
            return LicenseStatus.createNotLoggedIn();
        }
        return LicenseStatus.createActive("Acme Explorer Community Edition License.");
    }
}
