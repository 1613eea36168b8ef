/*
 * Immutable bundle of the issuer, client id, scopes and flow flags that a sign-in reads; the
 * server's identity provider details fill it, and OidcSessionContext adds a refresh token.
 */
package t3.common.oidc;

import java.util.List;

/**
 * What a sign-in needs to know about the identity provider that the server names: its issuer,
 * the client id and the scopes it asks for, and how to sign in.
 */
public class OidcCallbackContext {
    private final String issuerUrl;
    private final String clientId;
    private final List<String> additionalScopes;
    /**
     * True picks the device flow; MongoOidcAuth sets it from DEVICE_FLOW:true in the URI.
     */
    private final boolean deviceFlow;
    private final boolean verifySsl;
    /**
     * When true, DeviceLogin sends a generated nonce with the device code request.
     */
    private final boolean nonceRequired;

    public OidcCallbackContext(String issuerUrl, String clientId, List<String> additionalScopes, boolean deviceFlow,
            boolean verifySsl, boolean nonceRequired) {
        this.issuerUrl = issuerUrl;
        this.clientId = clientId;
        // A null scope list becomes an empty immutable list, so getAdditionalScopes never returns
        // null.
        this.additionalScopes = additionalScopes == null ? List.of() : additionalScopes;
        this.deviceFlow = deviceFlow;
        this.verifySsl = verifySsl;
        this.nonceRequired = nonceRequired;
    }

    public String getIssuerUrl() {
        return issuerUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public List<String> getAdditionalScopes() {
        return additionalScopes;
    }

    public boolean isDeviceFlow() {
        return deviceFlow;
    }

    public boolean isVerifySsl() {
        return verifySsl;
    }

    public boolean isNonceRequired() {
        return nonceRequired;
    }
}
