/*
 * Wraps an X509Certificate and parses its parameter extension once, in the constructor, so a
 * malformed extension fails construction. fromBase64Encoded turns Base64 DER into a certificate,
 * and encodeBase64 does the reverse. Equality and hash code delegate to the wrapped certificate,
 * so two wrappers of the same certificate are equal.
 */
package t3.common.lic2;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Optional;
import java.util.Properties;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;

/**
 * An X.509 certificate that carries licence parameters. The parameters sit in one non-critical
 * extension (PARAMETERS_OID) whose value is a UTF8String in properties form, one
 * {@code NAME=value} line per CertParameter.
 */
public class Certificate3T {

    public static final String PARAMETERS_OID = "2.25.196357287317913432880128546312290271843";

    private final X509Certificate inner;
    /**
     * Parsed once; when the extension is missing it stays empty, and every lookup gives an empty
     * Optional.
     */
    private final Properties parameters;

    public Certificate3T(X509Certificate inner) {
        this.inner = inner;
        this.parameters = readParameters(inner);
    }

    public static Certificate3T fromBase64Encoded(String encoded) throws GeneralSecurityException {
        // Surrounding whitespace is trimmed, but the basic decoder rejects line breaks inside, so
        // the text must be a single line of Base64.
        byte[] der = Base64.getDecoder().decode(encoded.trim());
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        return new Certificate3T((X509Certificate) factory.generateCertificate(new ByteArrayInputStream(der)));
    }

    public String encodeBase64() throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(inner.getEncoded());
    }

    public X509Certificate getInner() {
        return inner;
    }

    public Optional<String> getCustomParameterAsOptional(CertParameter parameter) {
        // Keyed by parameter.name(), matching the NAME part of each line.
        return Optional.ofNullable(parameters.getProperty(parameter.name()));
    }

    private static Properties readParameters(X509Certificate certificate) {
        Properties properties = new Properties();
        // getExtensionValue returns the value wrapped in a DER OCTET STRING. Two layers are
        // therefore peeled: the outer octet string, then the primitive parsed from its octets.
        byte[] extension = certificate.getExtensionValue(PARAMETERS_OID);
        if (extension == null) {
            return properties;
        }
        try {
            ASN1Primitive value = ASN1Primitive.fromByteArray(ASN1OctetString.getInstance(extension).getOctets());
            // A value that is not an ASN.1 string fails the cast; like parse errors, that becomes
            // an IllegalArgumentException.
            properties.load(new StringReader(((ASN1String) value).getString()));
        } catch (IOException | RuntimeException e) {
            throw new IllegalArgumentException("Malformed licence parameters", e);
        }
        return properties;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Certificate3T && inner.equals(((Certificate3T) o).inner);
    }

    @Override
    public int hashCode() {
        return inner.hashCode();
    }
}
