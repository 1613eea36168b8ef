/*
 * Keeps one edition's trial state in a property store named per edition and version. The activated
 * and disabled flags are booleans stored as text and saved at once on each change. The trial
 * itself comes only from a verified grant token, which getTrialLicense combines with the disabled
 * flag. The store is read only at construction, so refresh is needed to see changes written
 * elsewhere.
 */
package t3.common.license.trial;

import t3.common.license.License;
import t3.common.license.LicenseContext;
import t3.common.license2.UsageToken;
import t3.common.licensing.types.LicenseFile;
import t3.utils.Edition;
import t3.utils.ad.PropertyStore;

/**
 * Local trial state of one edition and app version, in the store "trial_EDITION_MAJOR.MINOR":
 * the activation flag, the user's switch, and the trial grant. The grant is a token from the
 * licence server whose LICENSE_EXPIRES is the trial's end; it counts only while it verifies.
 */
public class TrialStore {

    private static final String ACTIVATED_KEY = "activated";
    private static final String DISABLED_KEY = "disabled";
    private static final String GRANT_KEY = "grant";

    private final Edition edition;
    private final String storeName;
    private PropertyStore store;

    public TrialStore(LicenseContext context, Edition edition) {
        this.edition = edition;
        this.storeName = "trial_" + edition.name() + "_" + context.getVersion();
        this.store = PropertyStore.forName(storeName);
    }

    public boolean isActivated() {
        // A missing or unparseable value reads as false, since Boolean.parseBoolean accepts only
        // "true", ignoring case.
        return Boolean.parseBoolean(store.getProperty(ACTIVATED_KEY, "false"));
    }

    public void setActivated(boolean activated) {
        store.setProperty(ACTIVATED_KEY, Boolean.toString(activated));
        store.save();
    }

    public void reset() {
        // reset touches only the two flags; the grant key is left as it is, so getTrialLicense
        // still finds the trial afterwards.
        store.setProperty(ACTIVATED_KEY, null);
        store.setProperty(DISABLED_KEY, null);
        store.save();
    }

    public void setTrialEnabled(boolean enabled) {
        // The stored flag is the inverse of the argument: passing enabled=true writes
        // disabled=false.
        store.setProperty(DISABLED_KEY, Boolean.toString(!enabled));
        store.save();
    }

    public License getTrialLicense() {
        UsageToken grant = LicenseFile.readVerified(store.getProperty(GRANT_KEY, null));
        // A grant without an expiry date gives no end date for the trial, so it counts as no
        // trial.
        if (grant == null || grant.getEdition() != edition || grant.getLicenseExpires() == null) {
            return License.NONE_LICENSE;
        }
        boolean disabled = Boolean.parseBoolean(store.getProperty(DISABLED_KEY, "false"));
        // The grant's auto-renewing flag becomes the trial's extended flag.
        return new TrialLicense(edition, grant.getLicenseExpires(), disabled, grant.isAutoRenewing());
    }

    /**
     * Reads the store again from disk.
     */
    public void refresh() {
        store = PropertyStore.forName(storeName);
    }
}
