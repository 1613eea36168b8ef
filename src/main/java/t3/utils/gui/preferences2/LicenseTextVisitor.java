/*
 * Each visit overload turns one licence class into the panel's text, usually its display name, and
 * returns it as an Object for the LicenseVisitor contract.
 */
package t3.utils.gui.preferences2;

import t3.common.license.LicenseVisitor;
import t3.common.license.NoLicense;
import t3.common.license.RoboLicense;
import t3.common.license.account.AccountLicense;
import t3.common.license.standalone.LicenseRecord;
import t3.common.license.trial.TrialLicense;

/**
 * The one-line licence text of the profile panel.
 */
class LicenseTextVisitor implements LicenseVisitor {
    final ProfilePanel panel;

    LicenseTextVisitor(ProfilePanel panel) {
        this.panel = panel;
    }

    @Override
    public Object visit(LicenseRecord licenseRecord) {
        return licenseRecord.getDisplayName();
    }

    @Override
    public Object visit(AccountLicense accountLicense) {
        return "No license";
    }

    @Override
    public Object visit(TrialLicense trialLicense) {
        // An ended trial reads "(ended)" whether or not it is also deactivated; only a running
        // trial is checked for deactivation.
        if (trialLicense.hasEnded()) {
            return trialLicense.getDisplayName() + " (ended)";
        }
        return trialLicense.getDisplayName() + (trialLicense.isDeactivated() ? " (deactivated)" : " (active)");
    }

    @Override
    public Object visit(t3.common.license2.AccountLicense accountLicense) {
        return accountLicense.getDisplayName();
    }

    @Override
    public Object visit(NoLicense noLicense) {
        return noLicense.getDisplayName();
    }

    @Override
    public Object visit(RoboLicense roboLicense) {
        return roboLicense.getDisplayName();
    }
}
