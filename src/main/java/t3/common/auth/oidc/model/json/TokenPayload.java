/*
 * Gson target for a token endpoint's answer; tokens the provider does not send, such as a refresh
 * or ID token, stay null.
 */
package t3.common.auth.oidc.model.json;

import com.google.gson.annotations.SerializedName;

/** A token endpoint's answer (JSON). */
public class TokenPayload {
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("id_token")
    private String idToken;
    /**
     * Boxed so a missing lifetime stays null rather than zero.
     */
    @SerializedName("expires_in")
    private Integer expiresIn;
    /**
     * The JSON name matches the field, so no annotation is needed.
     */
    private String scope;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }

    public String getScope() {
        return scope;
    }
}
