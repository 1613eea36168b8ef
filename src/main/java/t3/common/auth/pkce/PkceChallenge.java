/*
 * Each create call makes a new pair. The verifier goes with the token exchange and the challenge
 * with the authorization request; a server checks the verifier by hashing it the same way.
 */
package t3.common.auth.pkce;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * A PKCE pair (RFC 7636): a random verifier and its S256 challenge, the URL-safe Base64 of the
 * verifier's SHA-256, without padding.
 */
public final class PkceChallenge {
    private final String verifier;
    private final String challenge;

    private PkceChallenge(String verifier, String challenge) {
        this.verifier = verifier;
        this.challenge = challenge;
    }

    public static PkceChallenge create() {
        // 32 random bytes encode to 43 URL-safe characters without padding, which is the shortest
        // verifier length PKCE allows.
        byte[] random = new byte[32];
        new SecureRandom().nextBytes(random);
        String verifier = Base64.getUrlEncoder().withoutPadding().encodeToString(random);
        try {
            // The verifier holds only Base64 URL-alphabet characters, so its US-ASCII bytes are
            // exact.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return new PkceChallenge(verifier, Base64.getUrlEncoder().withoutPadding().encodeToString(digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }

    public String getVerifier() {
        return verifier;
    }

    public String getChallenge() {
        return challenge;
    }
}
