/*
 * A single static decoder over the JDK's standard Base64.
 */
package t3.common.lic2;

import java.util.Base64;

/**
 * Encoding helpers for licence and shared data.
 */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    public static byte[] fromBase64(String text) {
        // Throws IllegalArgumentException on URL-safe characters or line breaks.
        return Base64.getDecoder().decode(text);
    }
}
