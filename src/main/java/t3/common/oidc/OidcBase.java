/*
 * Shared helpers for OIDC flows: composing the space-separated scope string from IdP-declared and
 * requested scopes, and producing the random strings LoginSession uses as state and nonce.
 */
package t3.common.oidc;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;
import org.pmw.tinylog.Logger;

import t3.common.auth.oidc.model.DiscoveryDocument;

public abstract class OidcBase {

    // Default scopes are requested when the IdP declares them or declares no scopes at all
    public String buildScope(List additionalScopes, DiscoveryDocument discoveryDocument) {
        // Sets drop duplicates. With additional [email, openid] and declared [openid, email], the
        // result holds openid and email once each; offline_access and profile are left out because
        // they are not declared. Join order follows HashSet iteration, which is unspecified.
        Set requestScopes = new HashSet<>(additionalScopes);
        var idpDeclaredScopes = List.of(discoveryDocument.getScopes());
        Set usedScopes = new HashSet<>();

        if (idpDeclaredScopes.contains("openid") || idpDeclaredScopes.isEmpty()) {
            usedScopes.add("openid");
        }

        if (idpDeclaredScopes.contains("offline_access") || idpDeclaredScopes.isEmpty()) {
            usedScopes.add("offline_access");
        }

        if (idpDeclaredScopes.contains("profile") || idpDeclaredScopes.isEmpty()) {
            usedScopes.add("profile");
        }

        usedScopes.addAll(requestScopes);
        var scope = String.join(" ", usedScopes);
        Logger.info("OIDC scope attached to URL: " + scope);
        return scope;
    }

    // 32 random bytes, URL-safe Base64 encoded
    public String generateState() {
        byte[] stateBytes = new byte[32];
        // SecureRandom keeps the value unpredictable, and 32 bytes encode to 43 unpadded
        // characters.
        new SecureRandom().nextBytes(stateBytes);
        return Base64.encodeBase64URLSafeString(stateBytes);
    }
}
