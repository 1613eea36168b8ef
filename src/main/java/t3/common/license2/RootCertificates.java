/*
 * Loads the X.509 roots from class-path resources on every call, with nothing cached. A missing
 * resource, a read error or a parse failure becomes a LicenseException, which the getters pass on
 * unchecked.
 */
package t3.common.license2;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * The built-in trusted roots of usage tokens, read from the class path. This build ships no
 * vendor roots, so both getters throw and no token verifies.
 */
class RootCertificates {

    private static final String PRIMARY = "primary-root.crt";
    private static final String SECONDARY = "secondary-root.crt";

    static X509Certificate getPrimaryRoot() {
        return load(PRIMARY);
    }

    static X509Certificate getSecondaryRoot() {
        return load(SECONDARY);
    }

    private static X509Certificate load(String name) {
        // The name is relative, so it resolves against this class's package, and the files must
        // sit in that package path; try-with-resources closes the stream.
        try (InputStream in = RootCertificates.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new LicenseException("Root certificate " + name + " is not available");
            }
            // An "X.509" certificate factory produces X509Certificate instances, which is why the
            // cast holds.
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        } catch (IOException | GeneralSecurityException e) {
            throw new LicenseException(e);
        }
    }
}
