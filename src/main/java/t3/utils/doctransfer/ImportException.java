/*
 * Unchecked exception with only a message, for reporting import failures.
 */
package t3.utils.doctransfer;

public class ImportException extends RuntimeException {

    public ImportException(String message) {
        super(message);
    }
}
