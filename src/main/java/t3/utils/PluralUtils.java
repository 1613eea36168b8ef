/*
 * Collects stateless static text helpers for the UI: styled text, number parsing, percentages,
 * substring search, byte sizes, dates, counted nouns and shortening. Each method stands alone, and
 * none calls another.
 */
package t3.utils;

import org.eclipse.jface.viewers.StyledString;

/**
 * Text helpers: counts with their nouns, sizes, dates, and plain conversions of arguments.
 */
public final class PluralUtils {

    private PluralUtils() {
    }

    /**
     * The text of an argument; null stays null.
     */
    /**
     * The text in the colour that the JFace color registry holds under the style key (plain for null).
     */
    public static StyledString styleText(String text, String style) {
        // The style key names a foreground colour in JFace's color registry; no background colour
        // is given.
        return style == null ? new StyledString(text) : new StyledString(text, StyledString.createColorRegistryStyler(style, null));
    }

    public static String asString(Object value) {
        return value == null ? null : value.toString();
    }

    /**
     * The number written in the text ("5" gives 5, "2.5" gives 2.5); null for null or non-numeric text.
     */
    public static Number asNumber(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Trimming first keeps surrounding spaces from failing the parse. createNumber picks
            // the Number subtype from the text's form and size, so callers should not assume
            // Integer or Double.
            return org.apache.commons.lang3.math.NumberUtils.createNumber(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * A probability (0 to 1) as a percentage with one decimal: 0.125 gives "12.5%".
     */
    public static String format(double probability) {
        // %1.1f rounds to one decimal and uses the default locale's decimal mark; 1.0 gives
        // "100.0%".
        return String.format("%1.1f%%", probability * 100);
    }

    /**
     * Start (inclusive) and end (exclusive) of every occurrence of needle in haystack, as
     * commons-math3 Pairs; occurrences do not overlap.
     */
    public static java.util.List findOccurrences(String haystack, String needle) {
        java.util.List result = new java.util.ArrayList();
        // An empty needle returns no matches, because indexOf would find it at the same position
        // forever.
        if (needle.isEmpty()) {
            return result;
        }
        int index = haystack.indexOf(needle);
        while (index >= 0) {
            result.add(new org.apache.commons.math3.util.Pair(index, index + needle.length()));
            // Resuming at the end of each match keeps occurrences apart: "aaaa" with "aa" gives
            // [0,2) and [2,4), never [1,3).
            index = haystack.indexOf(needle, index + needle.length());
        }
        return result;
    }

    /**
     * A byte count in the largest unit that keeps it at 1 or more, e.g. "1.5 GB".
     */
    public static String formatSize(long bytes) {
        String[] units = {"bytes", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        // Divides by 1024 until the size is under 1024 or the unit reaches TB. 1536 gives "1.5
        // KB", 1023 stays "1023 bytes", and larger sizes stay in TB even above 1024.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // A size in bytes prints as the exact whole number, while larger units round to one
        // decimal.
        return unit == 0 ? bytes + " bytes" : String.format("%.1f %s", size, units[unit]);
    }

    /**
     * A date as words, e.g. "March 3, 2024".
     */
    public static String formatDate(java.time.LocalDate date) {
        // Uses English month names whatever the default locale is.
        return java.time.format.DateTimeFormatter.ofPattern("MMMM d, yyyy", java.util.Locale.ENGLISH).format(date);
    }

    /**
     * A document count with its noun: plural(1) is "1 document", plural(1234) is "1,234 documents".
     */
    public static String plural(long count) {
        // %,d groups digits with the default locale's separator.
        return String.format("%,d %s", count, count == 1 ? "document" : "documents");
    }

    /**
     * The word with an "s" unless the count is one: pluralize("field", 2) is "fields".
     */
    public static String pluralize(String word, int count) {
        // Adds only "s", whereas Inflector.pluralize also handles -y and sibilant endings.
        return count == 1 ? word : word + "s";
    }

    /**
     * The text cut to at most max characters, the last three of them "..." when it was cut.
     */
    public static String truncate(String text, int max) {
        // Keeps max - 3 characters and adds "...", so truncate("abcdef", 5) is "ab...". For max
        // below 3, Math.max keeps the cut at 0 and the result is "..." alone. null passes through
        // unchanged.
        return text == null || text.length() <= max ? text : text.substring(0, Math.max(0, max - 3)) + "...";
    }
}
