package t3.utils;

/**
 * Text helpers: counts with their nouns, sizes, dates, and plain conversions of arguments.
 */
public final class PluralUtils {

    private PluralUtils() {
    }
}
