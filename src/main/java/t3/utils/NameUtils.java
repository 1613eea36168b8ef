/*
 * Builds a name that differs, ignoring letter case, from every name in a collection, by appending
 * the first free number in parentheses.
 */
package t3.utils;

import java.util.Collection;

/**
 * Names that don't clash with their siblings.
 */
public final class NameUtils {

    private NameUtils() {
    }

    /**
     * The name itself when no sibling has it (ignoring case), else the name with the first free
     * number: "Query", "Query (1)", "Query (2)", ...
     */
    public static String makeUnique(String name, Collection<?> names) {
        String candidate = name;
        // The suffix always goes on the original name, so after "Query (1)" the next try is "Query
        // (2)", not "Query (1) (1)". The loop ends because each candidate is new and the
        // collection is finite.
        for (int i = 1; taken(candidate, names); i++) {
            candidate = name + " (" + i + ")";
        }
        return candidate;
    }

    private static boolean taken(String name, Collection<?> names) {
        // Elements are compared through toString, ignoring case, and null elements are skipped.
        // For example, {"query", "Query (1)"} turns "Query" into "Query (2)".
        return names.stream().anyMatch(x -> x != null && x.toString().equalsIgnoreCase(name));
    }
}
