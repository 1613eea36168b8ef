/*
 * Copies the instances of a type out of a collection into a new list, cast to that type, in stream
 * order; null elements never match isInstance, so they drop out.
 */
package t3.utils;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * Picks the elements of one type out of a collection.
 */
public final class TypeFilters {

    private TypeFilters() {
    }

    public static <T> Iterable<T> ofType(Collection<?> elements, Class<T> type) {
        return elements.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }
}
