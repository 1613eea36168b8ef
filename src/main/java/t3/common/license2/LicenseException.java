package t3.common.license2;

/**
 * Represents a problem with the license.
 */
public class LicenseException extends RuntimeException {
    /**
     * Unchecked, so callers are not forced to declare or catch it.
     */
    public LicenseException(String message) {
        super(message);
    }

    public LicenseException(Throwable cause) {
        super(cause);
    }
}
