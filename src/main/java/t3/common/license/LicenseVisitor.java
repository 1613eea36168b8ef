/*
 * License.accept calls the overload that matches the license's own class, so a visitor handles
 * each kind separately. The two AccountLicense overloads take classes from different packages.
 */
package t3.common.license;

import t3.common.license.account.AccountLicense;
import t3.common.license.standalone.LicenseRecord;
import t3.common.license.trial.TrialLicense;

public interface LicenseVisitor {
    Object visit(LicenseRecord licenseRecord);

    Object visit(AccountLicense accountLicense);

    Object visit(TrialLicense trialLicense);

    Object visit(t3.common.license2.AccountLicense accountLicense);

    Object visit(NoLicense noLicense);

    Object visit(RoboLicense roboLicense);
}
