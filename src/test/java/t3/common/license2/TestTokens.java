/*
 * Each instance generates an EC key pair and a self-signed CA certificate from it. `issue` signs a
 * new leaf certificate with that same key, carrying the parameters as `NAME=value` lines in a
 * non-critical extension. It then wraps the leaf and the root into a `UsageToken`. `sign` uses
 * BouncyCastle's deprecated v3 certificate generator, which is why deprecation warnings are
 * suppressed.
 */
package t3.common.license2;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import t3.common.lic2.CertParameter;
import t3.common.lic2.Certificate3T;

/**
 * A certificate authority made by the test, and usage tokens it issues.
 */
@SuppressWarnings("deprecation")
final class TestTokens {

    /**
     * Field initializers run before the constructor body, so `keys` exists when the root is
     * signed.
     */
    final KeyPair keys = generateKeys();
    final X509Certificate root;

    TestTokens(String name) throws Exception {
        // Issuer and subject share the name, and the certificate is signed with its own key,
        // giving a self-signed root marked as a CA.
        root = sign(new X500Principal("CN=" + name), keys, new X500Principal("CN=" + name), keys.getPublic(), null, true);
    }

    /**
     * A token with these parameters, signed by this authority, carrying the root as its chain.
     */
    UsageToken issue(Map<CertParameter, String> parameters) throws Exception {
        // Entry order follows the map's iteration order, so an `EnumMap` yields lines in enum
        // declaration order.
        String text = parameters.entrySet().stream().map(e -> e.getKey().name() + "=" + e.getValue()).collect(Collectors.joining("\n"));
        // The issuer name is copied from the root's subject, and the leaf is signed with the
        // root's private key, so the chain links by both name and signature. The leaf's own
        // private key is thrown away.
        X509Certificate leaf = sign(root.getSubjectX500Principal(), keys, new X500Principal("CN=usage token"), generateKeys().getPublic(), text, false);
        return new UsageToken(new Certificate3T(leaf), Set.of(new Certificate3T(root)));
    }

    private static X509Certificate sign(X500Principal issuer, KeyPair issuerKeys, X500Principal subject, java.security.PublicKey key, String parameters, boolean ca) throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        generator.setIssuerDN(issuer);
        generator.setSubjectDN(subject);
        // Valid from one day back to 30 days ahead, so a certificate made moments ago is already
        // in force.
        generator.setNotBefore(Date.from(Instant.now().minus(Duration.ofDays(1))));
        generator.setNotAfter(Date.from(Instant.now().plus(Duration.ofDays(30))));
        generator.setPublicKey(key);
        generator.setSignatureAlgorithm("SHA256withECDSA");
        if (ca) {
            // Marked critical with cA set, only on roots. Leaves carry no basic-constraints
            // extension.
            generator.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        }
        if (parameters != null) {
            generator.addExtension(Certificate3T.PARAMETERS_OID, false, new DERUTF8String(parameters));
        }
        return generator.generate(issuerKeys.getPrivate());
    }

    private static KeyPair generateKeys() {
        try {
            // 256-bit EC keys to match the `SHA256withECDSA` signature. Failures become unchecked,
            // so the method can serve in a field initializer.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
