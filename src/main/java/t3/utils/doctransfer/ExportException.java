/*
 * Carries a failed step's cause, message or both. JsonImportDialog catches it while sampling a
 * file for the masking rules and shows its message in an error dialog.
 */
package t3.utils.doctransfer;

/**
 * A step of an import, export or copy failed. Unchecked, so cursors and exporters can throw it
 * from methods that declare nothing.
 */
public class ExportException extends RuntimeException {

    public ExportException(Throwable cause) {
        super(cause);
    }

    public ExportException(String message) {
        super(message);
    }

    public ExportException(String message, Throwable cause) {
        super(message, cause);
    }
}
