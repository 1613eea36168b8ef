/*
 * Immutable values TokenClient needs to request a device code: client id, scope, optional nonce
 * and the device authorization endpoint; DeviceLogin builds one per sign-in.
 */
package t3.common.oidc;

/**
 * A request for a device code at the provider's device authorization endpoint.
 */
public class DeviceAuthRequest {
    private final String clientId;
    private final String scope;
    /**
     * Null unless the sign-in context requires a nonce.
     */
    private final String nonce;
    private final String deviceAuthorizationUrl;

    public DeviceAuthRequest(String clientId, String scope, String nonce, String deviceAuthorizationUrl) {
        this.clientId = clientId;
        this.scope = scope;
        this.nonce = nonce;
        this.deviceAuthorizationUrl = deviceAuthorizationUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public String getScope() {
        return scope;
    }

    public String getNonce() {
        return nonce;
    }

    public String getDeviceAuthorizationUrl() {
        return deviceAuthorizationUrl;
    }
}
