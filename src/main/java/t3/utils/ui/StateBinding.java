/*
 * Ties a widget's content to a key in the shared bindings map and writes that content to the
 * session store on every change. register() must follow a lookup for the same key.
 */
package t3.utils.ui;

/**
 * Keeps one widget's content under a key: each change is written to the saved states, and a widget bound
 * under the same key later (also after a restart) gets the content back.
 */
public abstract class StateBinding extends StateRegistry {
    private String key;

    /**
     * Registers under the key of the last lookup, the one bind asked for before creating this binding.
     */
    public void register() {
        register(takeLookupKey());
    }

    void register(String key) {
        this.key = key;
        bindings.put(key, this);
        // Saves at once, so the key holds the current content even if no change follows.
        markChanged();
    }

    /** The widget is gone: its saved content stays, for the next widget bound under the key. */
    public void unregister() {
        // Removes the entry only while it still points here, so a newer binding under the same key
        // stays in place.
        if (key != null && bindings.get(key) == this) {
            bindings.remove(key);
        }
        key = null;
    }

    /**
     * Writes the widget's current content to the saved states; does nothing before the binding is registered.
     */
    public void markChanged() {
        if (key != null) {
            save(key, createState());
        }
    }

    public String getKey() {
        return key;
    }
}
