/*
 * A checked exception, so code that opens connections must handle the failure. The two-argument
 * form keeps the driver's cause.
 */
package t3.utils.connman;

/**
 * A connection could not be opened or is no longer there.
 */
public class ConnectionUnavailableException extends Exception {

	public ConnectionUnavailableException(String message) {
		super(message);
	}

	public ConnectionUnavailableException(String message, Throwable cause) {
		super(message, cause);
	}
}
