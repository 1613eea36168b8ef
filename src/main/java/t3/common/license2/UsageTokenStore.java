/*
 * Persists one usage token, its certificate set and the time of the last refresh attempt in a
 * property store, shared through a lazily created singleton. Tokens are written as Base64
 * certificates, with the set joined by semicolons. On loading they are rebuilt and verified
 * against the roots, and any decoding or verification failure is logged and yields null. A static
 * email-verified flag is recomputed from the stored token when the store is created and after each
 * saveUsageToken call.
 */
package t3.common.license2;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.common.lic2.Certificate3T;
import t3.utils.ad.PropertyStore;

public class UsageTokenStore {

    private static final String USAGE_TOKEN_KEY = "usage_token";
    private static final String CERTIFICATE_CHAIN_KEY = "certificate_chain";
    private static final String LAST_REFRESH_ATTEMPT_KEY = "last_refresh_attempt";

    private static UsageTokenStore instance;
    private final PropertyStore propertyStore;
    /**
     * Static, and false until getInstance first builds the store; isEmailVerified returns the
     * value from the latest recomputation.
     */
    private static boolean emailVerified = false;

    public static synchronized UsageTokenStore getInstance() {
        if (instance == null) {
            instance = new UsageTokenStore(PropertyStore.forName("usage_token_store"));
        }
        return instance;
    }

    private UsageTokenStore(PropertyStore propertyStore) {
        this.propertyStore = propertyStore;
        updateVerificationStatus();
    }

    public UsageToken loadUsageToken() {
        String encodedToken = propertyStore.getProperty(USAGE_TOKEN_KEY, null);
        String encodedCertificateChain = propertyStore.getProperty(CERTIFICATE_CHAIN_KEY, null);
        // A missing or blank token or chain means nothing is stored, so null is returned without
        // logging.
        if (StringUtils.isBlank(encodedToken) || StringUtils.isBlank(encodedCertificateChain)) {
            return null;
        }
        UsageToken usageToken;
        try {
            Certificate3T cert = Certificate3T.fromBase64Encoded(encodedToken);
            // A hash set, so repeated certificates in the stored chain collapse and the stored
            // order is not kept.
            Set<Certificate3T> certs = new HashSet<>();
            for (String chunk : encodedCertificateChain.split(";")) {
                certs.add(Certificate3T.fromBase64Encoded(chunk));
            }
            usageToken = new UsageToken(cert, certs);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }

        try {
            // A token that decodes but fails chain verification is logged and discarded, so a
            // token is returned only after verifyAgainstRoots passes.
            LicenseChainValidator.verifyAgainstRoots(usageToken);
            return usageToken;
        } catch (Exception e) {
            Logger.error(e);
        }

        return null;
    }

    public void saveUsageToken(UsageToken usageToken) {
        try {
            if (usageToken == null) {
                // Null clears both keys, so the next load finds no token.
                propertyStore.setProperty(USAGE_TOKEN_KEY, null);
                propertyStore.setProperty(CERTIFICATE_CHAIN_KEY, null);
            } else {
                String encodedCertificate = usageToken.getCertificate().encodeBase64();
                List<String> encodedCertificateChain = new ArrayList<>();
                for (Certificate3T cert : usageToken.getCertificates()) {
                    encodedCertificateChain.add(cert.encodeBase64());
                }
                propertyStore.setProperty(USAGE_TOKEN_KEY, encodedCertificate);
                propertyStore.setProperty(CERTIFICATE_CHAIN_KEY, String.join(";", encodedCertificateChain));
            }
            propertyStore.save();
        } catch (Exception e) {
            Logger.error(e);
        }
        // Runs even when saving failed, and reloads from the store, so the flag reflects what
        // loads and verifies rather than the token passed in.
        updateVerificationStatus();
    }

    public Instant getLastRefreshAttempt() {
        String instantString = propertyStore.getProperty(LAST_REFRESH_ATTEMPT_KEY, null);
        if (instantString == null) {
            return null;
        }
        return Instant.parse(instantString);
    }

    public void setLastRefreshAttempt(Instant lastRefreshAttempt) {
        if (lastRefreshAttempt == null) {
            propertyStore.setProperty(LAST_REFRESH_ATTEMPT_KEY, null);
        } else {
            propertyStore.setProperty(LAST_REFRESH_ATTEMPT_KEY, lastRefreshAttempt.toString());
        }
        propertyStore.save();
    }

    private void updateVerificationStatus() {
        final UsageToken token = loadUsageToken();
        emailVerified = token != null && token.getEmailVerificationStatus() == VerificationStatus.VERIFIED;
    }

    public static boolean isEmailVerified() {
        return emailVerified;
    }
}
