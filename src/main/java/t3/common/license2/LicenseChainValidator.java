package t3.common.license2;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import t3.common.lic2.Certificate3T;
import t3.common.lic2.CertificateChainVerifier;
import t3.utils.AccessChecker;

/**
 * Class that verifies that a certificate is signed by an official root.
 */

public class LicenseChainValidator {
    /**
     * Verifies the certificate chain contained in the usage token.
     * <p>
     * This method works with the well-known root certificate store, built into
     * the program.
     * <p>
     * If the verification succeeds, it does nothing. If it fails, it throws an
     * exception.
     *
     * @param token the usage token that holds the leaf certificate
     * @throws LicenseException if the verification fails for any reason
     */
    public static void verifyAgainstRoots(UsageToken token) throws LicenseException {
        // Set.of throws IllegalArgumentException if both roots are the same certificate and
        // NullPointerException if either is null; neither becomes a LicenseException.
        Set<X509Certificate> roots = Set.of(RootCertificates.getPrimaryRoot(), RootCertificates.getSecondaryRoot());
        verifyChain(token, roots);
    }

    /**
     * Verifies the certificate chain contained in the usage token against the given roots.
     * <p>
     * If the verification succeeds, it does nothing. If it fails, it throws an
     * exception.
     *
     * @param token the token that holds the leaf certificate
     * @param roots the trusted root certificates
     * @throws LicenseException if the verification fails for any reason
     */
    public static void verifyChain(UsageToken token, Set<X509Certificate> roots) throws LicenseException {
        // Only GeneralSecurityException is translated; runtime exceptions raised while reading the
        // token pass through unchanged.
        try {
            // A HashSet keeps the leaf only once even if the token also lists it among its
            // intermediates.
            Set<X509Certificate> certificates = new HashSet<>();

            // Add the leaf
            certificates.add(token.getCertificate().getInner());

            // Add the intermediate certificates
            certificates.addAll(collectCertificates(token));

            // The leaf goes in twice: inside the candidate set and as the certificate whose path
            // must reach one of the roots.
            CertificateChainVerifier.verifyChain(roots, certificates, token.getCertificate().getInner());
        }
        // Verification failed for some crypto reason
        catch (GeneralSecurityException e) {
            // Show the exception only in development mode
            if (AccessChecker.isDevelopmentMode()) {
                throw new LicenseException(e);
            } else {
                throw new LicenseException("Invalid token");
            }
        }
    }

    /**
     * Returns the intermediate certificates contained in the usage token
     * as `X509Certificate` objects.
     */
    public static Set<X509Certificate> collectCertificates(UsageToken token) {
        // Equal certificates collapse into one entry, and the result has no defined order.
        return token.getCertificates().stream().map(Certificate3T::getInner).collect(Collectors.toSet());
    }
}
