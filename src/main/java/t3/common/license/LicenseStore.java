/*
 * Gathers three kinds of licence and picks the one that counts: account-based from the license2
 * manager, standalone and trial from a per-edition LicenseManager. The getters build new managers
 * on every call and walk Edition.values() in declaration order, so the first edition that has a
 * licence wins. Nothing is cached.
 */
package t3.common.license;

import java.util.List;
import java.util.Optional;

import t3.utils.Edition;

/**
 * The licences this installation holds: the account-based licence from the usage token, the
 * standalone licence and the trial of the running version, for any edition.
 */
public class LicenseStore {

    /**
     * An active licence wins, account-based first, then standalone, then trial; otherwise the
     * first that is not none, else NONE_LICENSE.
     */
    public License getEffectiveLicense() {
        // All three licences are fetched before filtering, so every call reads every store.
        // List.of rejects nulls, so each getter must return NONE_LICENSE rather than null.
        List<License> licenses = List.of(getAccountBasedLicense(), getStandaloneLicense(), getTrialLicense());
        Optional<License> active = licenses.stream().filter(l -> l.getStatus().isActive()).findFirst();
        if (active.isPresent()) {
            return active.get();
        }
        // With nothing active, list order decides: for example, an expired standalone record is
        // returned ahead of a disabled trial.
        return licenses.stream().filter(l -> !l.isNone()).findFirst().orElse(License.NONE_LICENSE);
    }

    public License getLicense() {
        return getEffectiveLicense();
    }

    public License getAccountBasedLicense() {
        return t3.common.license2.LicenseManager.getInstance().getLicenseState();
    }

    public License getStandaloneLicense() {
        for (Edition edition : Edition.values()) {
            License license = new LicenseManager(edition).getStandaloneLicense();
            if (!license.isNone()) {
                return license;
            }
        }
        return License.NONE_LICENSE;
    }

    public License getStoredLicense() {
        return getStandaloneLicense();
    }

    public License getTrialLicense() {
        for (Edition edition : Edition.values()) {
            License license = new LicenseManager(edition).getTrialLicense();
            if (!license.isNone()) {
                return license;
            }
        }
        return License.NONE_LICENSE;
    }

    /**
     * Switches the trial of its edition off or back on.
     */
    public void setTrialDeactivated(boolean deactivated) {
        // Only the trial of the first edition that has one is switched; with no trial, nothing
        // happens.
        License trial = getTrialLicense();
        if (!trial.isNone()) {
            new LicenseManager(trial.getEdition()).setTrialEnabled(!deactivated);
        }
    }
}
