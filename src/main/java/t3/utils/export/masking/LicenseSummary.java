/*
 * Checked exception, so callers must catch or declare it; it keeps a message and a cause.
 */
package t3.utils.export.masking;

/**
 * Building the documents of SQL rows failed.
 */
public class LicenseSummary extends Exception {

    public LicenseSummary(String message, Throwable cause) {
        super(message, cause);
    }
}
