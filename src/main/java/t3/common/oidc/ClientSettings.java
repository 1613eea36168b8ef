/*
 * Cannot be instantiated; builder returns a new ClientConfigBuilder on each call, so callers never
 * share configuration.
 */
package t3.common.oidc;

import t3.common.auth.oidc.callback.ClientConfigBuilder;

/**
 * The settings of the loopback server that receives the sign-in redirect.
 */
final class ClientSettings {
    private ClientSettings() {
    }

    static ClientConfigBuilder builder() {
        return new ClientConfigBuilder();
    }
}
