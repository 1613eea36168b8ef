/*
 * Checked exception wrapping the IOException raised when ProcessStarter fails to launch a command.
 */
package t3.process;

/**
 * An external program could not be started.
 */
public class ProcessStartException extends Exception {

    public ProcessStartException(String message, Throwable cause) {
        super(message, cause);
    }
}
