/*
 * A LicenseVisitor whose visit methods each write label lines for their licence type to the given
 * writer, then return null. The labels are padded so values line up in one column. Two types named
 * AccountLicense from different packages each get their own overload, with the license2 one named
 * in full.
 */
package t3.common.license;

import java.util.function.Consumer;

import t3.common.license.account.AccountLicense;
import t3.common.license.standalone.LicenseRecord;
import t3.common.license.trial.TrialLicense;

/**
 * Writes the details that only one kind of licence has, one line each.
 */
class DumpVisitor implements LicenseVisitor {

    private final Consumer<String> writer;

    DumpVisitor(Consumer<String> writer) {
        this.writer = writer;
    }

    @Override
    public Object visit(LicenseRecord licenseRecord) {
        writer.accept("       > License ID:  " + licenseRecord.getLicenseId());
        writer.accept("       > Holder:      " + licenseRecord.getHolder());
        // A perpetual licence prints "never" instead of an expiry date.
        writer.accept("       > Expires:     " + (licenseRecord.isPerpetual() ? "never" : licenseRecord.getExpiryDate()));
        return null;
    }

    @Override
    public Object visit(AccountLicense accountLicense) {
        writer.accept("       > Account:     " + accountLicense.getAccount().getEmail());
        return null;
    }

    @Override
    public Object visit(TrialLicense trialLicense) {
        writer.accept("       > Ends:        " + trialLicense.getEndDate());
        writer.accept("       > Deactivated: " + trialLicense.isDeactivated());
        return null;
    }

    @Override
    public Object visit(t3.common.license2.AccountLicense accountLicense) {
        writer.accept("       > License ID:  " + accountLicense.getLicenseId());
        // A null name part prints as "null" through string concatenation.
        writer.accept("       > Holder:      " + accountLicense.getFirstName() + " " + accountLicense.getLastName());
        writer.accept("       > Expires:     " + accountLicense.getExpiryDate());
        writer.accept("       > Crash text:  " + accountLicense.toCrashReportEditionFieldText());
        return null;
    }

    @Override
    public Object visit(NoLicense noLicense) {
        writer.accept("       > Tampered:    " + noLicense.isTampered());
        return null;
    }

    @Override
    public Object visit(RoboLicense roboLicense) {
        // Writes nothing, so this licence type adds no detail lines.
        return null;
    }
}
