/*
 * A lambda or method reference can serve as the logger.
 */
package t3.dataman.gui.migration;

/**
 * Receives the messages of one reschema run.
 */
@FunctionalInterface
public interface OperationLogger {

    void log(String message);
}
