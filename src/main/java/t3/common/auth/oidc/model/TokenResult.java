/*
 * Mutable holder of a token endpoint's answer. The no-argument constructor makes a success whose
 * tokens are set afterwards; the String constructor makes a failure. hasError looks only at the
 * message, never at the token fields.
 */
package t3.common.auth.oidc.model;

/**
 * The tokens that a token endpoint issued, or the error of getting them.
 */
public class TokenResult {
    private String idToken;
    private String accessToken;
    private String refreshToken;
    /**
     * Boxed, so an answer without expires_in stays null instead of reading as 0.
     */
    private Integer expiresIn;
    private String scope;
    /**
     * Fixed at construction; a non-null value marks the result as failed.
     */
    private final String error;

    public TokenResult() {
        this(null);
    }

    public TokenResult(String error) {
        this.error = error;
    }

    public boolean hasError() {
        return error != null;
    }

    public String getError() {
        return error;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(Integer expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
