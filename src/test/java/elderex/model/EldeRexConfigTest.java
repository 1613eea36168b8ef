/*
 * Checks that EldeRexConfig.INSTANCE yields its bundled API and notification URLs without a
 * trailing slash, and its API base path.
 */
package elderex.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EldeRexConfigTest {

    @Test
    void readsTheBundledEndpointsWithoutTheirTrailingSlash() {
        assertEquals("http://127.0.0.1:8767", EldeRexConfig.INSTANCE.getEldeRexApiUrl());
        assertEquals("http://127.0.0.1:8768", EldeRexConfig.INSTANCE.getEldeRexNotificationUrl());
        assertEquals("/TSObjects/v1", EldeRexConfig.INSTANCE.getEldeRexApiBasePath());
    }
}
