/*
 * Stores each widget state as JSON under a prefixed key in the session store and rebuilds it
 * through a factory chosen by its type name. lookup records the key, loads the saved state and,
 * when its binding is of the wanted class, registers it. Otherwise the recorded key waits for the
 * caller's new binding to take it through takeLookupKey. The bindings map and the recorded key are
 * static and shared by all callers.
 */
package t3.utils.ui;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.pmw.tinylog.Logger;

import t3.utils.state.SessionStateStore;
import t3.utils.ui.state.CheckboxStateData;
import t3.utils.ui.state.ComboStateData;
import t3.utils.ui.state.EditorStateData;
import t3.utils.ui.state.TextStateData;

/**
 * Something whose state is kept: it can say its current State. The class also keeps the live bindings by
 * key and the saved states, which go with the rest of the session state (SessionStateStore, saved in the data
 * folder), so they survive a restart.
 */
public abstract class StateRegistry {
    /**
     * Keeps these entries apart from other keys in the same store.
     */
    private static final String PREFIX = "widgetState.";
    private static final Gson GSON = new Gson();
    /**
     * Only these four type names can be read back. A Map.of map also rejects a null key on get, so
     * a saved state without a type ends in the caught NullPointerException.
     */
    private static final Map<String, Function<Map, State>> TYPES = Map.of(
            "CheckboxState", CheckboxStateData::new,
            "ComboState", ComboStateData::new,
            "EditorState", EditorStateData::new,
            "TextState", TextStateData::new);

    static final Map<String, StateRegistry> bindings = new HashMap<>();
    private static String lookupKey;

    public abstract State createState();

    /**
     * The binding of the given class for the key: the live one, or one made from the saved state with the
     * params (its widget), or null when there is neither. A null result leaves the key for the register()
     * of the new binding that the caller creates.
     */
    public static StateRegistry lookup(Class<? extends StateRegistry> type, String key, StateParams params) {
        lookupKey = key;
        // The state is always rebuilt from the store; the bindings map is not consulted here.
        State saved = load(key);
        if (saved == null) {
            return null;
        }
        StateRegistry binding = saved.createBinding(params);
        if (!type.isInstance(binding)) {
            return null;
        }
        // Clears the recorded key only on success, so a later register() does not pick it up
        // again.
        takeLookupKey();
        if (binding instanceof StateBinding) {
            ((StateBinding) binding).register(key);
        }
        return binding;
    }

    static String takeLookupKey() {
        String key = lookupKey;
        lookupKey = null;
        return key;
    }

    static void save(String key, State state) {
        SessionStateStore store = SessionStateStore.getInstance();
        if (store == null) {
            return;
        }
        Map<String, Object> saved = new HashMap<>();
        saved.put("type", state.getType());
        saved.put("kind", state.kind());
        saved.put("values", state.getValues());
        store.put(PREFIX + key, GSON.toJson(saved));
    }

    /**
     * The state saved under the key, or null when there is none, its type is unknown or its kind differs.
     */
    static State load(String key) {
        SessionStateStore store = SessionStateStore.getInstance();
        String json = store == null ? null : store.get(PREFIX + key);
        if (json == null) {
            return null;
        }
        try {
            // Gson reads JSON numbers in an untyped map as Double, hence the Number cast for kind
            // below.
            Map<String, Object> saved = GSON.fromJson(json, new TypeToken<Map<String, Object>>() { }.getType());
            Function<Map, State> factory = TYPES.get(saved.get("type"));
            if (factory == null) {
                return null;
            }
            State state = factory.apply((Map) saved.get("values"));
            // For example, a saved kind of 2.0 against a class whose kind() is 1 gives null, so
            // states in another format are dropped.
            return ((Number) saved.get("kind")).intValue() == state.kind() ? state : null;
        } catch (JsonSyntaxException | ClassCastException | NullPointerException e) {
            Logger.warn(e, "Saved state of {} is unreadable", key);
            return null;
        }
    }
}
