/*
 * Immutable settings made by ClientConfigFactory from a builder's fields. OidcClient in this
 * package reads the fields directly; only the TLS flag has a public getter.
 */
package t3.common.auth.oidc.callback;

/**
 * Where the loopback callback server listens, how long it waits, and whether the sign-in checks
 * TLS certificates.
 */
public final class ClientConfig {
    final String host;
    /**
     * Zero means the system picks a free port when OidcClient binds.
     */
    final int port;
    final String path;
    final long timeoutMinutes;
    final boolean verifySsl;

    ClientConfig(String host, int port, String path, long timeoutMinutes, boolean verifySsl) {
        this.host = host;
        this.port = port;
        this.path = path;
        this.timeoutMinutes = timeoutMinutes;
        this.verifySsl = verifySsl;
    }

    public boolean isVerifySsl() {
        return verifySsl;
    }
}
