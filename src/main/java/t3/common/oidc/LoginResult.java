/*
 * Holds either the tokens and their lifetime from a successful sign-in or only an error message;
 * the constructor used decides which, and it never changes.
 */
package t3.common.oidc;

/**
 * The tokens of a sign-in, or its error.
 */
public class LoginResult {
    private final String idToken;
    private final String accessToken;
    private final String refreshToken;
    private final Integer expiresIn;
    private final String error;

    /**
     * Success form: error is null, so hasError is false.
     */
    public LoginResult(String idToken, String accessToken, String refreshToken, Integer expiresIn) {
        this.idToken = idToken;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
        this.error = null;
    }

    /**
     * Error form: every token field and expiresIn are null, so callers check hasError before
     * reading tokens.
     */
    public LoginResult(String error) {
        this.idToken = null;
        this.accessToken = null;
        this.refreshToken = null;
        this.expiresIn = null;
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

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /** Seconds the access token is valid for, or null when the provider did not say. */
    public Integer getExpiresIn() {
        return expiresIn;
    }
}
