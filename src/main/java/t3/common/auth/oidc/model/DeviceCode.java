/*
 * Immutable holder built by TokenMapper from the device authorization endpoint's JSON. The two
 * ints are always set, because TokenMapper substitutes 300 and 5 when the answer omits them.
 */
package t3.common.auth.oidc.model;

/**
 * A device authorization: the code to poll with, the code the user enters and where.
 */
public class DeviceCode {
    private final String deviceCode;
    private final String userCode;
    private final String verificationUri;
    private final String verificationUriComplete;
    /**
     * Lifetime of the codes in seconds, from the expires_in field of the device flow.
     */
    private final int expiresIn;
    /**
     * Seconds between token polls; the mapper uses 5 when the provider sends none.
     */
    private final int interval;

    public DeviceCode(String deviceCode, String userCode, String verificationUri, String verificationUriComplete,
            int expiresIn, int interval) {
        this.deviceCode = deviceCode;
        this.userCode = userCode;
        this.verificationUri = verificationUri;
        this.verificationUriComplete = verificationUriComplete;
        this.expiresIn = expiresIn;
        this.interval = interval;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getVerificationUri() {
        return verificationUri;
    }

    /** The verification page with the user code filled in, or null. */
    public String getVerificationUriComplete() {
        return verificationUriComplete;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public int getInterval() {
        return interval;
    }
}
