/*
 * Adapts the backing store of the same name in t3.utils.ad to string-based access; booleans and
 * numbers are written as their String.valueOf text, and save forwards to the backing store's save.
 */
package t3.utils.preferences;

/**
 * Typed access to a named key-value store of the app's data folder.
 */
public class PropertyStore {
    private final t3.utils.ad.PropertyStore store;

    PropertyStore(String name) {
        store = t3.utils.ad.PropertyStore.forName(name);
    }

    /** The value, or null when the key is not set. */
    public String getString(String key) {
        return store.getProperty(key, null);
    }

    public void setString(String key, String value) {
        store.setProperty(key, value);
    }

    public void setBoolean(String key, boolean value) {
        // For example, true is stored as "true" and 42L as "42".
        store.setProperty(key, String.valueOf(value));
    }

    public void setLong(String key, long value) {
        store.setProperty(key, String.valueOf(value));
    }

    public void setInt(String key, int value) {
        store.setProperty(key, String.valueOf(value));
    }

    public void save() {
        store.save();
    }
}
