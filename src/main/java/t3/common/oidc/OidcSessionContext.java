/*
 * Adds one field to OidcCallbackContext; MongoOidcAuth fills it from its last tokens on every new
 * sign-in.
 */
package t3.common.oidc;

import java.util.List;

/**
 * A sign-in context with the refresh token of an earlier sign-in, if there is one.
 */
public class OidcSessionContext extends OidcCallbackContext {
    /**
     * Null on a first sign-in, when no earlier result exists.
     */
    private final String refreshToken;

    public OidcSessionContext(String issuerUrl, String clientId, List<String> additionalScopes, boolean deviceFlow,
            boolean verifySsl, boolean nonceRequired, String refreshToken) {
        super(issuerUrl, clientId, additionalScopes, deviceFlow, verifySsl, nonceRequired);
        this.refreshToken = refreshToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
