/*
 * Carries the HTTP status of a non-200 reply, with its body as the message; LicenseInstaller.post
 * throws it.
 */
package t3.common.license.fetch;

/**
 * The licence server answered, but refused the request.
 */
public class LicenseFetchException extends Exception {

    private final int status;

    public LicenseFetchException(int status, String message) {
        super(message);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
