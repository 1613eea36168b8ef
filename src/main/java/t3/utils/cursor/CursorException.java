/*
 * An unchecked exception with a message and cause. DocumentFetchTask.run passes it to onError as
 * it is, without wrapping it.
 */
package t3.utils.cursor;

public class CursorException extends RuntimeException{
    public CursorException(String message, Throwable cause) {
        super(message, cause);
    }
}
