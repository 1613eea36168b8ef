/*
 * Hands out one PropertyStore per name, creating it on the first request and returning the same
 * object afterwards; the method's lock keeps two threads from creating two stores for the same
 * name.
 */
package t3.utils.preferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The named property stores of the application, one instance per name.
 */
public final class PreferencesHub {
    private static final PreferencesHub INSTANCE = new PreferencesHub();

    private final Map<String, PropertyStore> stores = new HashMap<>();

    private PreferencesHub() {
    }

    public static PreferencesHub getInstance() {
        return INSTANCE;
    }

    public synchronized PropertyStore getPropertyStore(String name) {
        return stores.computeIfAbsent(name, PropertyStore::new);
    }
}
