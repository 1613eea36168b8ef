/*
 * Tells from the discovery document whether the provider signs ID tokens, and checks that a
 * token's nonce claim equals the nonce that was sent.
 */
package t3.common.oidc;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import t3.common.auth.oidc.model.DiscoveryDocument;

/**
 * The nonce travels in the ID token: a provider that signs ID tokens supports it, and the ID
 * token's nonce claim must be the one sent.
 */
class NonceValidator {

    boolean isNonceSupported(DiscoveryDocument discoveryDocument) {
        return discoveryDocument.getSigningAlgs() != null && !discoveryDocument.getSigningAlgs().isEmpty();
    }

    boolean validate(String idToken, String nonce) {
        // A null token, or one with fewer than two dot-separated parts, fails without decoding.
        if (idToken == null || idToken.split("\\.").length < 2) {
            return false;
        }
        // The second part, the claims, is base64url-decoded and parsed as JSON; a missing nonce
        // claim fails.
        String payload = new String(Base64.getUrlDecoder().decode(idToken.split("\\.")[1]), StandardCharsets.UTF_8);
        JsonObject claims = JsonParser.parseString(payload).getAsJsonObject();
        return claims.has("nonce") && nonce.equals(claims.get("nonce").getAsString());
    }
}
