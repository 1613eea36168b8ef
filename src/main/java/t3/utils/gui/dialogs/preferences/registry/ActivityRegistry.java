/*
 * Keeps registered bindings in a copy-on-write list, so registering and reading may happen on any
 * thread. getBindings returns an unmodifiable snapshot made by List.copyOf, which rejects null
 * elements.
 */
package t3.utils.gui.dialogs.preferences.registry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The activity bindings registered at startup, which the preferences list as the activities that
 * Collection History can capture.
 */
public final class ActivityRegistry {
    private static final List<Object> bindings = new CopyOnWriteArrayList<>();

    private ActivityRegistry() {
    }

    public static void register(Object binding) {
        bindings.add(binding);
    }

    public static List<Object> getBindings() {
        return List.copyOf(bindings);
    }
}
