/*
 * Gson target for a discovery document. Each field is filled from the snake_case JSON name in its
 * annotation, and names the document lacks leave their field null. There are only getters, so
 * values come only from parsing.
 */
package t3.common.auth.oidc.model.json;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/** An identity provider's discovery document (JSON). */
public class DiscoveryPayload {
    @SerializedName("authorization_endpoint")
    private String authorizationEndpoint;
    @SerializedName("token_endpoint")
    private String tokenEndpoint;
    @SerializedName("jwks_uri")
    private String jwksUri;
    /**
     * Null when the provider's document lists no device authorization endpoint.
     */
    @SerializedName("device_authorization_endpoint")
    private String deviceAuthorizationEndpoint;
    @SerializedName("response_modes_supported")
    private List<String> responseModes;
    @SerializedName("id_token_signing_alg_values_supported")
    private List<String> signingAlgs;

    public String getAuthorizationEndpoint() {
        return authorizationEndpoint;
    }

    public String getTokenEndpoint() {
        return tokenEndpoint;
    }

    public String getJwksUri() {
        return jwksUri;
    }

    public String getDeviceAuthorizationEndpoint() {
        return deviceAuthorizationEndpoint;
    }

    public List<String> getResponseModes() {
        return responseModes;
    }

    public List<String> getSigningAlgs() {
        return signingAlgs;
    }
}
