/*
 * Answers every licence kind with that licence's own getName, one overload per kind, so callers
 * get a name without instanceof checks; the result is an Object, as the visitor interface
 * requires.
 */
package t3.dataman.mongodb.app;

import t3.common.license.LicenseVisitor;
import t3.common.license.NoLicense;
import t3.common.license.RoboLicense;
import t3.common.license.account.AccountLicense;
import t3.common.license.standalone.LicenseRecord;
import t3.common.license.trial.TrialLicense;

/**
 * The kind of the licence for the usage statistics: the licence's own name.
 */
class LicenseTypeVisitor implements LicenseVisitor {

    @Override
    public Object visit(LicenseRecord licenseRecord) {
        return licenseRecord.getName();
    }

    @Override
    public Object visit(AccountLicense accountLicense) {
        return accountLicense.getName();
    }

    @Override
    public Object visit(TrialLicense trialLicense) {
        return trialLicense.getName();
    }

    @Override
    public Object visit(t3.common.license2.AccountLicense accountLicense) {
        // This overload's type is written fully qualified because its simple name clashes with the
        // imported account licence type; it is a separate overload.
        return accountLicense.getName();
    }

    @Override
    public Object visit(NoLicense noLicense) {
        return noLicense.getName();
    }

    @Override
    public Object visit(RoboLicense roboLicense) {
        return roboLicense.getName();
    }
}
