/*
 * A checked exception raised by Install4jHelper.getPossibleUpdateEntry, carrying the runtime
 * exception's message.
 */
package t3.utils.install4j;

/**
 * The user cancelled an install4j operation (such as a proxy password prompt).
 */
public class UserCanceledException extends Exception {
    public UserCanceledException(String message) {
        super(message);
    }
}
