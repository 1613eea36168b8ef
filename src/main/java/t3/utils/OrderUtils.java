/*
 * Builds comparators that sort values by their position in a given list.
 */
package t3.utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Orders by a given list of values.
 */
public final class OrderUtils {
    private OrderUtils() {
    }

    /** Compares by position in the given values; values not given come last. */
    @SafeVarargs
    public static <T> Comparator<T> orderOf(T... values) {
        // indexOf matches by equals, and a value listed twice ranks at its first position.
        List<T> order = Arrays.asList(values);
        return Comparator.comparingInt(value -> {
            int index = order.indexOf(value);
            // Unlisted values all get values.length, so they tie after every listed value.
            // orderOf("b", "a") ranks "b" 0, "a" 1, and both "c" and "d" 2.
            return index < 0 ? values.length : index;
        });
    }
}
