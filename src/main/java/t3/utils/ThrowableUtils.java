/*
 * Walks an error's cause chain with Commons Lang's ExceptionUtils, starting at the error itself,
 * and returns the first throwable assignable to the type, or null.
 */
package t3.utils;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Looks through the causes of an error.
 */
public final class ThrowableUtils {

    private ThrowableUtils() {
    }

    /** the first throwable of the type in the cause chain, or null */
    public static Throwable findCause(Throwable error, Class<? extends Throwable> type) {
        return ExceptionUtils.throwableOfType(error, type);
    }
}
