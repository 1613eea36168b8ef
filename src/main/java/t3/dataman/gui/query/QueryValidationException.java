/*
 * Checked exception whose message says why a saved query's fields cannot be saved.
 */
package t3.dataman.gui.query;

/**
 * A saved query's fields that can't be saved as they stand.
 */
public class QueryValidationException extends Exception {

    public QueryValidationException(String message) {
        super(message);
    }
}
