/*
 * Collects a builder and the TLS-check flag; build copies the builder's current values into a new
 * ClientConfig, so later changes to the builder do not reach a config already built.
 */
package t3.common.auth.oidc.callback;

/**
 * Builds the callback server's configuration from a builder's defaults.
 */
public class ClientConfigFactory {
    private ClientConfigBuilder builder = new ClientConfigBuilder();
    /**
     * Certificate checks stay on unless verifySsl(false) is called.
     */
    private boolean verifySsl = true;

    public ClientConfigFactory from(ClientConfigBuilder builder) {
        this.builder = builder;
        return this;
    }

    public ClientConfigFactory verifySsl(boolean verifySsl) {
        this.verifySsl = verifySsl;
        return this;
    }

    public ClientConfig build() {
        return new ClientConfig(builder.host, builder.port, builder.path, builder.timeoutMinutes, verifySsl);
    }
}
