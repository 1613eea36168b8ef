/*
 * Forms a rough English plural of a phrase's last word for a count, picking the suffix from the
 * phrase's ending alone.
 */
package t3.utils;

/**
 * English plurals of nouns, for counts shown next to them.
 */
public final class Inflector {

    private Inflector() {
    }

    /** The phrase with its last word in the plural unless count is 1: "active license", 3 gives "active licenses". */
    public static String pluralize(String phrase, int count) {
        // Only exactly 1 keeps the singular; 0 and negative counts take the plural.
        if (count == 1) {
            return phrase;
        }
        // Both patterns must match the whole phrase, so only its ending counts. "query" gives
        // "queries", "day" gives "days", and "box" gives "boxes".
        if (phrase.matches(".*[^aeiou]y")) {
            return phrase.substring(0, phrase.length() - 1) + "ies";
        }
        if (phrase.matches(".*(s|x|z|ch|sh)")) {
            return phrase + "es";
        }
        return phrase + "s";
    }
}
