/*
 * A checked exception carrying a message and the cause of a collation read failure.
 */
package t3.utils;

/**
 * A collation document that cannot be read.
 */
public class CollationParseException extends Exception {

    public CollationParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
