/*
 * Unchecked exception that holds both a message and the error that caused it.
 */
package t3.utils.export.errors;

/**
 * A row that cannot be turned into a document.
 */
public class MappingException extends RuntimeException {

    public MappingException(String message, Throwable cause) {
        super(message, cause);
    }
}
