package app.utils.docsview;

/**
 * How a message of an operation is shown.
 */
public enum MessageStyle {
    NORMAL, WARNING, ERROR
}
