package t3.common.license;

import java.sql.Date;

import t3.common.license.account.AccountLicense;
import t3.common.license.standalone.LicenseRecord;
import t3.common.license.trial.TrialLicense;

/**
 * Copies the details of the old licence into a registration request; licences without such
 * details leave the request's defaults.
 */
class FieldGroup implements LicenseVisitor {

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
        if (!licenseRecord.isPerpetual()) {
            request.validUntil = Date.valueOf(licenseRecord.getExpiryDate());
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
        request.validUntil = Date.valueOf(trialLicense.getEndDate());
        return null;
    }

    @Override
    public Object visit(t3.common.license2.AccountLicense accountLicense) {
        request.customerName = accountLicense.getFirstName() + " " + accountLicense.getLastName();
        request.edition = accountLicense.getEdition().displayString();
        request.numberUsers = 1;
        request.licenseKey = accountLicense.getLicenseId();
        request.validUntil = Date.valueOf(accountLicense.getExpiryDate());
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
}
