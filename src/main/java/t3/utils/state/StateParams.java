package t3.utils.state;

import java.util.HashMap;
import java.util.Map;

/**
 * What a restored tab is built with ("parent", "appWindow", ...). The smallest version that the
 * Users tab needs, written here until the owner's (branch issue24) is merged, which replaces it.
 */
public class StateParams {
    private final Map<String, Object> values = new HashMap<>();

    public StateParams put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public Object get(String key) {
        return values.get(key);
    }
}
