/*
 * Builds the discovery URL from an issuer: one trailing slash is dropped and the well-known path
 * appended unless present, so issuer/ becomes issuer/.well-known/openid-configuration.
 */
package t3.common.oidc;

/**
 * The discovery document's URL of an issuer.
 */
final class UrlEncoder {
    private static final String DISCOVERY_PATH = "/.well-known/openid-configuration";

    private UrlEncoder() {
    }

    static String encode(String issuerUrl) {
        String issuer = issuerUrl.endsWith("/") ? issuerUrl.substring(0, issuerUrl.length() - 1) : issuerUrl;
        return issuer.endsWith(DISCOVERY_PATH) ? issuer : issuer + DISCOVERY_PATH;
    }
}
