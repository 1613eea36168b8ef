/*
 * Keeps the signed-in account's email, username and names in a persisted property store, shared
 * through one enum instance. setAccountDetails writes all four keys and saves; getAccountDetails
 * rebuilds the details from the same keys; logUserOut writes null to them, saves, then clears the
 * licence. Every method that touches the store locks the instance.
 */
package t3.common.account;

import t3.common.license2.LicenseManager;
import t3.utils.ad.PropertyStore;

/**
 * The account signed in through the activation wizard, kept in the "account" store until log out.
 */
public enum AccountManager {
    INSTANCE;

    private final PropertyStore store = PropertyStore.forName("account");

    public synchronized AccountDetails getAccountDetails() {
        // The email is the presence marker: with no email stored the result is null, whatever the
        // other keys hold.
        String email = store.getProperty("email", null);
        if (email == null) {
            return null;
        }
        // A missing username falls back to the email, and missing names fall back to empty
        // strings.
        return new AccountDetails(email, store.getProperty("username", email),
                store.getProperty("firstName", ""), store.getProperty("lastName", ""));
    }

    public synchronized void setAccountDetails(AccountDetails details) {
        store.setProperty("email", details.getEmail());
        store.setProperty("username", details.getUsername());
        store.setProperty("firstName", details.getFirstName());
        store.setProperty("lastName", details.getLastName());
        store.save();
    }

    /**
     * Not synchronized itself, but the call below takes the lock.
     */
    public String getCurrentUserEmail() {
        AccountDetails details = getAccountDetails();
        return details != null ? details.getEmail() : null;
    }

    /**
     * Forgets the account and the usage token that came with it.
     */
    public synchronized void logUserOut() {
        // These are the same four keys that setAccountDetails writes.
        for (String key : new String[]{"email", "username", "firstName", "lastName"}) {
            store.setProperty(key, null);
        }
        store.save();
        // The licence is cleared only after the nulled keys were saved.
        LicenseManager.getInstance().clearLicense();
    }
}
