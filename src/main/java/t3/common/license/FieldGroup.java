/*
 * Fills a RegistrationRequest by visiting whichever licence the caller holds; each visit
 * overwrites only the request fields that its licence type can supply and leaves the rest
 * unchanged. Standalone records supply the holder, edition, one user, the licence id and, unless
 * perpetual, an expiry. Account-based licences from license2 also supply the full name and expiry.
 * Trials supply the edition and end date, robo licences only the edition, and AccountLicense and
 * NoLicense change nothing. Every visit returns null, so callers read the filled request, not the
 * return value.
 */
package t3.common.license;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import t3.common.license.account.AccountLicense;
import t3.common.license.standalone.LicenseRecord;
import t3.common.license.trial.TrialLicense;

/**
 * Copies the details of the old licence into a registration request; licences without such
 * details leave the request's defaults.
 */
class FieldGroup implements LicenseVisitor {

    /**
     * Filled in place and shared with the caller, so a second visit onto the same request
     * overwrites values from the first.
     */
    private final RegistrationRequest request;

    FieldGroup(RegistrationRequest request) {
        this.request = request;
    }

    @Override
    public Object visit(LicenseRecord licenseRecord) {
        request.customerName = licenseRecord.getHolder();
        request.edition = licenseRecord.getEdition().displayString();
        request.numberUsers = 1;
        request.licenseKey = licenseRecord.getLicenseId();
        // A perpetual record has a null expiry date, which toDate cannot convert, so validUntil
        // keeps whatever it held before.
        if (!licenseRecord.isPerpetual()) {
            request.validUntil = toDate(licenseRecord.getExpiryDate());
        }
        return null;
    }

    @Override
    public Object visit(AccountLicense accountLicense) {
        return null;
    }

    @Override
    public Object visit(TrialLicense trialLicense) {
        request.edition = trialLicense.getEdition().displayString();
        request.validUntil = toDate(trialLicense.getEndDate());
        return null;
    }

    @Override
    public Object visit(t3.common.license2.AccountLicense accountLicense) {
        request.customerName = accountLicense.getFirstName() + " " + accountLicense.getLastName();
        request.edition = accountLicense.getEdition().displayString();
        request.numberUsers = 1;
        request.licenseKey = accountLicense.getLicenseId();
        request.validUntil = toDate(accountLicense.getExpiryDate());
        return null;
    }

    @Override
    public Object visit(NoLicense noLicense) {
        return null;
    }

    @Override
    public Object visit(RoboLicense roboLicense) {
        request.edition = roboLicense.getEdition().displayString();
        return null;
    }

    /** A java.util.Date, the type that the request's BSON document can encode (java.sql.Date it cannot). */
    private static Date toDate(LocalDate day) {
        // Midnight at the start of the day in the JVM's default zone, so the same day gives a
        // different instant on machines in different zones.
        return Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
