/*
 * A checked exception for a failed conversion, with or without the underlying cause.
 */
package t3.utils;

/**
 * A value that cannot be converted to the wanted type.
 */
public class ConversionException extends Exception {

    public ConversionException(String message) {
        super(message);
    }

    public ConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
