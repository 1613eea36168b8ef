/*
 * Mutable, package-visible defaults that ClientConfigFactory copies into a ClientConfig; only the
 * timeout has a public setter.
 */
package t3.common.auth.oidc.callback;

/**
 * The defaults of the loopback callback server: listens on 127.0.0.1 at a free port, path
 * /callback, and waits 5 minutes for the redirect.
 */
public class ClientConfigBuilder {
    String host = "127.0.0.1";
    /**
     * Left at zero, so the system picks the port at bind time.
     */
    int port;
    String path = "/callback";
    long timeoutMinutes = 5;

    public ClientConfigBuilder timeoutMinutes(long minutes) {
        this.timeoutMinutes = minutes;
        return this;
    }
}
