/*
 * Builds, once at construction, an EnumMap from every ShortcutAction to its parsed combinations.
 * Each action takes the user's preference if one is given and otherwise the bundled default.
 * Readers then get copies, read-only views, the first combination, or SWT accelerators. The
 * preferences function is consulted only in the constructor, so later preference changes need a
 * new KeyMap.
 */
package t3.utils.shortcuts;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

/**
 * The key combinations of each ShortcutAction: the defaults of keymap.properties, where the user's
 * preferences (key "keymap." and the action's name) may replace them. A value lists combinations separated
 * by ','; a ',' right after '+' is the key itself ("M1+,"); an empty value unbinds the action.
 */
public class KeyMap {
    public static final String PREFERENCE_PREFIX = "keymap.";
    private final Map<ShortcutAction, List<KeyCombination>> bindings = new EnumMap<>(ShortcutAction.class);

    public KeyMap(Function<String, String> preferences) {
        Properties defaults = new Properties();
        // When the resource is absent, getResourceAsStream returns null and load throws
        // NullPointerException. The catch logs it and leaves the defaults empty, so every action
        // without a preference ends up unbound rather than failing construction.
        try (InputStream in = KeyMap.class.getResourceAsStream("keymap.properties")) {
            defaults.load(in);
        } catch (IOException | NullPointerException e) {
            Logger.error(e, "The default keymap could not be read");
        }
        for (ShortcutAction action : ShortcutAction.values()) {
            // A preference is looked up as "keymap." plus the constant name, e.g.
            // "keymap.GENERAL_EDIT_ITEM". Any non-null value, even an empty one, wins over the
            // default; null falls back to keymap.properties.
            String value = preferences.apply(PREFERENCE_PREFIX + action.name());
            List<KeyCombination> combinations = parseList(value != null ? value : defaults.getProperty(action.name()));
            // Every action gets a list, possibly empty, so the getters below never see a null list
            // for an action.
            bindings.put(action, combinations);
        }
    }

    /** A combination that does not parse is left out (and logged). */
    static List<KeyCombination> parseList(String value) {
        List<KeyCombination> result = new ArrayList<>();
        // An action with neither a preference nor a default gets an empty, mutable list and so
        // stays unbound.
        if (value == null) {
            return result;
        }
        // Splits only at commas not preceded by '+'. For "M1+,,F5", the first comma follows '+'
        // and stays in place; the second splits the text into "M1+," and "F5".
        for (String part : value.split("(?<!\\+),")) {
            // Blank parts are skipped; the empty preference value "" splits into one blank part,
            // giving an empty list, which unbinds the action.
            if (!part.isBlank()) {
                try {
                    result.add(KeyCombination.parse(part));
                } catch (IllegalArgumentException e) {
                    Logger.warn(e.getMessage());
                }
            }
        }
        return result;
    }

    public List<KeyCombination> getKeyCombinations(ShortcutAction action) {
        // A read-only view over the stored list, so callers cannot change the binding.
        return Collections.unmodifiableList(bindings.get(action));
    }

    /** The first combination, or null when the action has none. */
    public KeyCombination getFirstKeyCombination(ShortcutAction action) {
        List<KeyCombination> list = bindings.get(action);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<Integer> getAccelerators(ShortcutAction action) {
        // Builds a new list on each call, in the same order as the combinations.
        return bindings.get(action).stream().map(KeyCombination::toAccelerator).collect(Collectors.toList());
    }

    /** The first accelerator, or 0 (none) when the action has no combination. */
    public int getFirstAccelerator(ShortcutAction action) {
        KeyCombination first = getFirstKeyCombination(action);
        return first == null ? 0 : first.toAccelerator();
    }
}
