/*
 * Mutable holder filled through setters from a provider's discovery answer. A document made with
 * an error message carries that message, and its endpoints stay null unless set. Scopes are always
 * non-null, because both the initial value and setScopes(null) give an empty array. The other
 * fields stay null until their setters run.
 */
package t3.common.auth.oidc.model;

import java.util.List;

/**
 * The parts of an identity provider's discovery document that the sign-in uses, or the error of
 * fetching it.
 */
public class DiscoveryDocument {
    private String authorizationEndpoint;
    private String tokenEndpoint;
    private String jwksUri;
    private List<String> responseModes;
    private List<String> signingAlgs;
    /**
     * Starts empty, so callers can loop over it without a null check.
     */
    private String[] scopes = new String[0];
    /**
     * Fixed at construction: null for a fetched document, the message for a failed fetch.
     */
    private final String error;

    public DiscoveryDocument() {
        this(null);
    }

    public DiscoveryDocument(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }

    /** The scopes the provider declares; empty when it declares none. */
    public String[] getScopes() {
        return scopes;
    }

    public void setScopes(String[] scopes) {
        // Null becomes an empty array; a non-null array is stored as given, not copied.
        this.scopes = scopes == null ? new String[0] : scopes;
    }

    public String getAuthorizationEndpoint() {
        return authorizationEndpoint;
    }

    public void setAuthorizationEndpoint(String authorizationEndpoint) {
        this.authorizationEndpoint = authorizationEndpoint;
    }

    public String getTokenEndpoint() {
        return tokenEndpoint;
    }

    public void setTokenEndpoint(String tokenEndpoint) {
        this.tokenEndpoint = tokenEndpoint;
    }

    public String getJwksUri() {
        return jwksUri;
    }

    public void setJwksUri(String jwksUri) {
        this.jwksUri = jwksUri;
    }

    public List<String> getResponseModes() {
        return responseModes;
    }

    public void setResponseModes(List<String> responseModes) {
        // Stored as given; null means the provider listed none.
        this.responseModes = responseModes;
    }

    public List<String> getSigningAlgs() {
        return signingAlgs;
    }

    public void setSigningAlgs(List<String> signingAlgs) {
        this.signingAlgs = signingAlgs;
    }
}
