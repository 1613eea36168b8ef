/*
 * Gives per-edition access to two license stores built from one LicenseContext. A MaskableField
 * holds the standalone license and the account token, and a TrialStore holds local activation and
 * the trial license. The manager keeps only the edition and the context; every call creates a
 * fresh store, so state lives in the stores and not here. getEffectiveLicense combines both
 * sources, and runAllExpiryChecks refreshes the stores for a wide range of product versions.
 */
package t3.common.license;

import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import t3.common.license.standalone.MaskableField;
import t3.common.license.trial.TrialStore;
import t3.utils.Edition;
import t3.utils.connman.version.ParsedVersion;

public class LicenseManager {

    private final Edition edition;
    private final LicenseContext accountManager;

    public LicenseManager(Edition edition) {
        this(edition, LicenseContext.getInstance());
    }

    public LicenseManager(Edition edition, LicenseContext accountManager) {
        this.edition = edition;
        this.accountManager = accountManager;
    }

    public boolean isActivated() {
        return getLocalLicense().isActivated();
    }

    public void deactivateLicense() {
        setActivated(false);
    }

    public void setActivated(boolean value) {
        getLocalLicense().setActivated(value);
    }

    public void resetActivation() {
        getLocalLicense().reset();
    }

    public void setAccountToken(String token) {
        getAccountLicense().setToken(token);
    }

    public License getEffectiveLicense() {
        // Standalone comes before trial, so an active standalone license wins, and findFirst then
        // stops before the trial status is queried. With none active, the first non-none license
        // is returned; for example, an expired standalone license is chosen over an expired trial.
        // If both are none, NONE_LICENSE is returned.
        List<License> licenses = Lists.newArrayList(getStandaloneLicense(), getTrialLicense());
        Optional<License> active = licenses.stream().filter(l -> l.getStatus().isActive()).findFirst();
        if (active.isPresent()) {
            return active.get();
        }
        return licenses.stream().filter(l -> !l.isNone()).findFirst().orElse(License.NONE_LICENSE);
    }

    public License getStandaloneLicense() {
        return getAccountLicense().getStandaloneLicense();
    }

    public License getTrialLicense() {
        return getLocalLicense().getTrialLicense();
    }

    public void setTrialEnabled(boolean bDisabled) {
        // The flag is passed unchanged to TrialStore.setTrialEnabled.
        getLocalLicense().setTrialEnabled(bDisabled);
    }

    public boolean isTrialDisabled() {
        return getLocalLicense().getTrialLicense().getStatus().isDisabled();
    }

    public boolean isTrialExpired() {
        return getLocalLicense().getTrialLicense().getStatus().isExpired();
    }

    public static void runAllExpiryChecks() {
        LicenseContext am = LicenseContext.getInstance();
        // Versions are 4, 5 and every year from 2018 through next year. Each version is combined
        // with minors 0 to 13 and with every Edition, giving editions × versions × 14 refreshes.
        // Each refresh runs through a throwaway manager whose context keeps the current machine
        // and user ids.
        List<Integer> versions = new ArrayList<>();
        versions.add(4);
        versions.add(5);
        for (int i = 2018; i <= LocalDate.now().getYear() + 1; i++) {
            versions.add(i);
        }
        for (Edition edition : Edition.values()) {
            for (int version : versions) {
                for (int minor = 0; minor <= 13; minor++) {
                    new LicenseManager(edition, new LicenseContext(ParsedVersion.of(version, minor), am.getMachineId(), am.getUserId())).refresh();
                }
            }
        }
    }

    public void refresh() {
        getAccountLicense().refresh();
        getLocalLicense().refresh();
    }

    public MaskableField getAccountLicense() {
        return new MaskableField(accountManager, edition);
    }

    public TrialStore getLocalLicense() {
        return new TrialStore(accountManager, edition);
    }

}
