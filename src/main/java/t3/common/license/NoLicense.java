/*
 * Single shared license meaning no license is present: it covers no editions, reports an expired
 * status with a fixed message, and answers isNone with true. The isTampered flag is mutable state
 * on that one instance. Setting it therefore changes getName and the crash-report text wherever
 * NONE_LICENSE is used.
 */
package t3.common.license;

import java.util.EnumSet;

import t3.utils.Edition;

public enum NoLicense implements License {
    INSTANCE;

    private boolean isTampered;

    @Override
    public String getName() {
        return isTampered ? "NONE-TAMPERED" : "NONE";
    }

    @Override
    public String getDisplayName() {
        return "";
    }

    @Override
    public String getDisplayInfoString() {
        return "";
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
        return String.format("NoLicense|%b", isTampered);
    }

    @Override
    public boolean isNone() {
        return true;
    }

    @Override
    public LicenseStatus getStatus() {
        // Never active, so LicenseManager.getEffectiveLicense cannot choose it in its first pass
        // over active licenses.
        return LicenseStatus.createExpired("You have no license installed yet.");
    }

    public void setTampered(boolean tampered) {
        isTampered = tampered;
    }
    public boolean isTampered() {
        return isTampered;
    }

}
