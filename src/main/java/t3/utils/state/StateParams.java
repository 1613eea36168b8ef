/*
 * Copies the given entries into its own map when built, so later changes to the caller's map are
 * not seen; get returns null for a name that was never given.
 */
package t3.utils.state;

import java.util.HashMap;
import java.util.Map;

/**
 * What a state is restored with, by name: "parent" holds the Composite that the restored tab goes
 * into.
 */
public class StateParams {
    private final Map<String, Object> params = new HashMap<>();

    public StateParams(Map<String, Object> params) {
        this.params.putAll(params);
    }

    public static StateParams of(String key, Object value) {
        // Map.of rejects a null key or value, so of() throws on null rather than storing it.
        return new StateParams(Map.of(key, value));
    }

    public Object get(String key) {
        return params.get(key);
    }
}
