/*
 * Turns an error into a single line of text, prefixed by the caller's context.
 */
package t3.utils;

/**
 * One-line reports of errors.
 */
public final class ExceptionFormatter {

    private ExceptionFormatter() {
    }

    /**
     * "prefix: message", with the error's class name when it has no message.
     */
    public static String format(String prefix, Throwable error) {
        // For example, new IllegalStateException() gives "prefix: IllegalStateException", while an
        // error that has its own message shows that message as is.
        String message = error.getMessage() == null ? error.getClass().getSimpleName() : error.getMessage();
        return prefix + ": " + message;
    }
}
