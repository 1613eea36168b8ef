package t3.utils.state;

import java.util.HashMap;
import java.util.Map;

/**
 * The saved state of a tab: named values kept with the session. The smallest version that the
 * Users tab needs, written here until the owner's (branch issue24) is merged, which replaces it.
 */
public abstract class State {
    private final Map<String, Object> values = new HashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }
}
