/*
 * Wraps a lambda that declares checked exceptions so it can be used where a
 * java.util.function.Function is expected, as in Stream.map.
 */
package t3.capture;

import java.util.function.Function;

/**
 * Turns a function that throws checked exceptions into a plain Function; a checked exception
 * comes out wrapped in a RuntimeException.
 */
public final class LicenseCard {

    private LicenseCard() {
    }

    @FunctionalInterface
    public interface ThrowingFunction<T, R> {
        R apply(T value) throws Exception;
    }

    public static <T, R> Function<T, R> unchecked(ThrowingFunction<T, R> function) {
        return value -> {
            try {
                return function.apply(value);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
    }
}
