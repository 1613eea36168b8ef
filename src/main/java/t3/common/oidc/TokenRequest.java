/*
 * Mutable holder for the values LoginSession gathers after the authorization callback and passes
 * to TokenClient.exchangeCode. Every field starts null and is filled only through its setter, so a
 * skipped setter call leaves that value null in the request.
 */
package t3.common.oidc;

public class TokenRequest {
    private String clientId;
    private String redirectUri;
    private String code;
    /**
     * The PKCE verifier whose S256 challenge was sent in the authorization URL; the token endpoint
     * checks the two against each other.
     */
    private String codeVerifier;
    private String tokenUrl;
    private String scope;

    public String getClientId() {
        return clientId;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public String getCode() {
        return code;
    }

    public String getCodeVerifier() {
        return codeVerifier;
    }

    public String getTokenUrl() {
        return tokenUrl;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setTokenUrl(String tokenUrl) {
        this.tokenUrl = tokenUrl;
    }

    public void setCodeVerifier(String codeVerifier) {
        this.codeVerifier = codeVerifier;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
