/*
 * Thin wrapper over URI.create; a null text throws NullPointerException rather than
 * IllegalArgumentException.
 */
package t3.utils;

import java.net.URI;

/**
 * URI helpers.
 */
public final class UriUtils {
    private UriUtils() {
    }

    /** The URI of the text; a malformed one throws IllegalArgumentException. */
    public static URI toUri(String text) {
        return URI.create(text);
    }
}
