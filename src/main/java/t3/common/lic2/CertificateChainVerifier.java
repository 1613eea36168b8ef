/*
 * One static check. Each root becomes a trust anchor, the leaf is the exact target, and the other
 * certificates are offered as a collection store. The PKIX builder is then asked for a path and
 * throws a GeneralSecurityException when none exists.
 */
package t3.common.lic2;

import java.security.GeneralSecurityException;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * PKIX path building from a leaf certificate, through the given certificates, to one of the roots.
 */
public final class CertificateChainVerifier {

    private CertificateChainVerifier() {
    }

    /**
     * Returns normally only if a valid path from the leaf to one of the roots exists; signatures
     * and validity periods are checked, revocation is not (tokens are short-lived).
     */
    public static void verifyChain(Set<X509Certificate> roots, Set<X509Certificate> certificates, X509Certificate leaf) throws GeneralSecurityException {
        // Roots are trusted as given, with no name constraints and no check of their own
        // signatures.
        Set<TrustAnchor> anchors = roots.stream().map(root -> new TrustAnchor(root, null)).collect(Collectors.toSet());
        X509CertSelector target = new X509CertSelector();
        target.setCertificate(leaf);

        // An empty roots set makes this constructor throw InvalidAlgorithmParameterException.
        PKIXBuilderParameters parameters = new PKIXBuilderParameters(anchors, target);
        parameters.setRevocationEnabled(false);
        parameters.addCertStore(CertStore.getInstance("Collection", new CollectionCertStoreParameters(certificates)));

        // The built path is discarded; only success or the exception matters. Validity is checked
        // at the current time, since no date is set.
        CertPathBuilder.getInstance("PKIX").build(parameters);
    }
}
