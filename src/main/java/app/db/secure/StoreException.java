/*
 * Checked exception for database failures, carrying a cause or a message.
 */
package app.db.secure;

public class StoreException extends Exception {

    public StoreException(Throwable cause) {
        super(cause);
    }

    public StoreException(String message) {
        super(message);
    }
}
