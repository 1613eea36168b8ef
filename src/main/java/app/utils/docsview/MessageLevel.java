/*
 * Three severities, declared from the mildest, NORMAL, to ERROR.
 */
package app.utils.docsview;

/**
 * How a message of a task (or a tool's output line relayed to it) is shown.
 */
public enum MessageLevel {
    NORMAL, WARNING, ERROR
}
