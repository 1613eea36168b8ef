/*
 * Reads and writes one edition's standalone licence token in a property store kept per edition and
 * per version. setToken saves at once, and getStandaloneLicense verifies the stored text on every
 * call before turning it into a LicenseRecord. The store is loaded only at construction, so writes
 * made through another instance are seen only after refresh.
 */
package t3.common.license.standalone;

import t3.common.license.License;
import t3.common.license.LicenseContext;
import t3.common.license2.UsageToken;
import t3.common.licensing.types.LicenseFile;
import t3.utils.Edition;
import t3.utils.ad.PropertyStore;

/**
 * The standalone licence of one edition and app version: a licence token kept in the store
 * "license_EDITION_MAJOR.MINOR". The token counts only while its chain verifies.
 */
public class MaskableField {

    private static final String TOKEN_KEY = "token";

    private final Edition edition;
    private PropertyStore store;
    private final String storeName;

    public MaskableField(LicenseContext context, Edition edition) {
        this.edition = edition;
        // The version's text is part of the name, so a new app version finds no token from the old
        // one.
        this.storeName = "license_" + edition.name() + "_" + context.getVersion();
        this.store = PropertyStore.forName(storeName);
    }

    public void setToken(String token) {
        store.setProperty(TOKEN_KEY, token);
        store.save();
    }

    /**
     * The record of the stored token if it verifies and is for this edition, else NONE_LICENSE.
     */
    public License getStandaloneLicense() {
        UsageToken token = LicenseFile.readVerified(store.getProperty(TOKEN_KEY, null));
        // A verified token without a licence, or one for another edition, yields nothing rather
        // than a record for the wrong edition.
        if (token == null || !token.hasLicense() || token.getEdition() != edition) {
            return License.NONE_LICENSE;
        }
        // The token's last name becomes the record's holder.
        return new LicenseRecord(token.getLicenseId(), edition, token.getLicenseExpires(), token.getLastName());
    }

    /**
     * Reads the store again from disk.
     */
    public void refresh() {
        store = PropertyStore.forName(storeName);
    }
}
