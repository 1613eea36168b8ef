package t3.utils.explain.ui;

/**
 * an exception for invalid arguments to explain
 *
 */
public class ExplainArgumentException extends IllegalArgumentException {
    /**
     * @param message the message
     */
    public ExplainArgumentException(String message) {
        // Unchecked, and caught by any handler for IllegalArgumentException.
        super(message);
    }
}
