package t3.common.license2;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import t3.common.lic2.CertParameter;

class LicenseChainValidatorTest {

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
    }
}
