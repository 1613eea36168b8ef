/*
 * Checks that `LicenseChainValidator` accepts a usage token only against a root set that holds its
 * issuer's own certificate. It also checks that `UsageTokenStore` does not hand back a token that
 * fails verification against the built-in roots.
 */
package t3.common.license2;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.common.lic2.CertParameter;
import t3.utils.AppPaths;

class LicenseChainValidatorTest {

    /**
     * JUnit supplies a fresh temporary folder per test, used as the data directory for the store.
     */
    @TempDir
    Path dataDir;

    @Test
    void onlyAChainThatReachesATrustedRootVerifies() throws Exception {
        TestTokens issuer = new TestTokens("issuer");
        TestTokens other = new TestTokens("other");
        UsageToken token = issuer.issue(Map.of(CertParameter.HAS_LICENSE, "true"));

        assertDoesNotThrow(() -> LicenseChainValidator.verifyChain(token, Set.of(issuer.root)));
        // A root with another key, even one that carries the issuer's name, is refused.
        TestTokens impostor = new TestTokens("issuer");
        assertThrows(LicenseException.class, () -> LicenseChainValidator.verifyChain(token, Set.of(other.root)));
        assertThrows(LicenseException.class, () -> LicenseChainValidator.verifyChain(token, Set.of(impostor.root)));
        // No vendor roots ship with this build: no token verifies against the built-in ones.
        assertThrows(LicenseException.class, () -> LicenseChainValidator.verifyAgainstRoots(token));

        // The store keeps the token but hands back only one that verifies.
        System.setProperty(AppPaths.DATA_DIR_PROPERTY, dataDir.toString());
        UsageTokenStore.getInstance().saveUsageToken(token);
        // Null because the token chains only to this test's own root, which `verifyAgainstRoots`
        // rejected above.
        assertNull(UsageTokenStore.getInstance().loadUsageToken());
    }
}
