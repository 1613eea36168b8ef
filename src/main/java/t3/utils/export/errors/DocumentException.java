/*
 * Unchecked exception that carries a message together with the underlying cause.
 */
package t3.utils.export.errors;

/**
 * A row that cannot be turned into a document.
 */
public class DocumentException extends RuntimeException {

    public DocumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
