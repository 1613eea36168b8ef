/*
 * Keeps a tab's named values in memory and, on each setValue, writes them all as JSON to the
 * session store under "tab." plus the tab type, wrapped with the subclass's version number. load
 * reads that entry back and returns the values only when the saved version equals the requested
 * one, so a version change drops older saved values. Subclasses supply the type, version, feature
 * and view.
 */
package t3.utils.an;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import t3.utils.Feature;
import t3.utils.state.SessionStateStore;

/**
 * The saved state of a tab of the content pane: its named values, kept with the session state
 * under the tab's type, the feature that the tab needs, and the view that it opens.
 */
public abstract class State {

    private static final Gson GSON = new Gson();
    private final Map<String, Object> values = new HashMap<>();

    protected State() {
    }

    protected State(Map map) {
        // Copies the given map, which must not be null; load never returns null, so its result can
        // be passed straight in.
        values.putAll(map);
    }

    public abstract int getVersion();

    public abstract String getType();

    public abstract Feature getAppFeature();

    public abstract StateRegistry createView(StateParams params);

    public Object getValue(String name) {
        return values.get(name);
    }

    public void setValue(String name, Object value) {
        values.put(name, value);
        SessionStateStore store = SessionStateStore.getInstance();
        // Without a session store the value is still kept in memory, only not saved.
        if (store != null) {
            // Each change rewrites the whole entry, e.g. {"version":2,"values":{"sort":"name"}};
            // Gson writes the values by their runtime types.
            store.put("tab." + getType(), GSON.toJson(Map.of("version", getVersion(), "values", values)));
        }
    }

    /** the values saved for a tab type in this version, or none */
    public static Map<String, Object> load(String type, int version) {
        SessionStateStore store = SessionStateStore.getInstance();
        String json = store == null ? null : store.get("tab." + type);
        if (json != null) {
            Map<String, Object> saved = GSON.fromJson(json, new TypeToken<Map<String, Object>>() { }.getType());
            // Gson reads JSON numbers into an untyped map as Double, hence the Number check and
            // intValue; a version mismatch or a missing values object gives an empty map.
            if (saved.get("version") instanceof Number && ((Number) saved.get("version")).intValue() == version && saved.get("values") instanceof Map) {
                return (Map<String, Object>) saved.get("values");
            }
        }
        return new HashMap<>();
    }
}
