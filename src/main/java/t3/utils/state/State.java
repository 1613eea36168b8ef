/*
 * Base type for saved tab states: a string map of values plus overridable type, version and
 * priority. Subclasses call register with a factory for their type name; create looks that factory
 * up to rebuild a state from saved values. restore goes through createHandler, which throws until
 * a subclass overrides it.
 */
package t3.utils.state;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * The saved form of a tab of the session: its type, the version of its format, its priority and
 * its values as strings. The main window keeps the states of its open tabs with the session and,
 * at the next start, restores each through the type registered under its name.
 */
public abstract class State {
    /**
     * Insertion order is kept; registering the same type name again replaces its factory.
     */
    private static final Map<String, Function<Map<String, String>, State>> TYPES = new LinkedHashMap<>();

    private final Map<String, String> values = new HashMap<>();

    protected State() {
    }

    protected State(Map<String, String> values) {
        // The map is copied, so later changes to the caller's map do not reach this state.
        this.values.putAll(values);
    }

    /**
     * Makes saved states of this type restorable: the factory builds the state from its values.
     */
    public static void register(String type, Function<Map<String, String>, State> factory) {
        TYPES.put(type, factory);
    }

    /**
     * The state of the type with the values, or null for a type that is not registered.
     */
    public static State create(String type, Map<String, String> values) {
        Function<Map<String, String>, State> factory = TYPES.get(type);
        // An unknown type gives null, so callers must check before restoring.
        return factory == null ? null : factory.apply(values);
    }

    public abstract String getType();

    public int getVersion() {
        return 1;
    }

    /** States of a higher priority are restored first. */
    public int getPriority() {
        return 0;
    }

    /**
     * Builds what this state was saved from, with the params (the parent under "parent").
     */
    public StateRegistry restore(StateParams params) {
        // Hands straight to createHandler; the default throws UnsupportedOperationException with
        // the type name.
        return createHandler(params);
    }

    public StateRegistry createHandler(StateParams params) {
        throw new UnsupportedOperationException("A state of type " + getType() + " cannot be restored");
    }

    public String get(String key) {
        // Returns null for a key that was never put.
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public Map<String, String> toMap() {
        // A fresh copy on each call; changing it does not change this state.
        return new HashMap<>(values);
    }
}
