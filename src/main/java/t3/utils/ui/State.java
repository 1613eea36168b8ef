/*
 * Base for saved widget content: subclasses name their type and kind and rebuild a binding from
 * the values, while this class only keeps the values in a map.
 */
package t3.utils.ui;

import java.util.HashMap;
import java.util.Map;

/**
 * The saved content of one widget (or view): named values, the type name that tells which State class reads
 * them back, and the kind (format version) of that class.
 */
public abstract class State {
    private final Map<String, Object> values = new HashMap<>();

    protected State() {
    }

    protected State(Map m) {
        // Copies the given entries, so later changes to m do not reach this state.
        values.putAll(m);
    }

    public Object getValue(String name) {
        return values.get(name);
    }

    public void setValue(String name, Object value) {
        values.put(name, value);
    }

    public Map<String, Object> getValues() {
        // Returns the live map, not a copy, and StateRegistry.save serializes it as it is.
        return values;
    }

    /** The format version of the values; a saved state of another kind is not restored. */
    public abstract int kind();

    public abstract String getType();

    /**
     * Puts the values back into the widget given in the params and returns the binding that keeps them.
     */
    public abstract StateRegistry createBinding(StateParams params);
}
