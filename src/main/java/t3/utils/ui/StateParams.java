/*
 * Name-to-value bag handed to State.createBinding; with adds or replaces a value and returns the
 * same object, so calls can be chained.
 */
package t3.utils.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * What a saved State needs to come back to life, by name (for example the widget it fills).
 */
public class StateParams {
    private final Map<String, Object> params = new HashMap<>();

    public StateParams(String name, Object value) {
        params.put(name, value);
    }

    public StateParams with(String name, Object value) {
        params.put(name, value);
        return this;
    }

    public Object getParam(String name) {
        return params.get(name);
    }
}
