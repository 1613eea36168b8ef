/*
 * Covers two proxy paths. The first sends a real Mongo connection through a local proxy listener
 * for both SOCKS and HTTP, checks that the listener's tunnel counter moved, and checks that the
 * proxy parameters survive saving and reloading the connection list. The second stores an
 * application proxy password and re-encrypts it after the encryption algorithm changes. It then
 * checks that ProxyOptionsProvider turns a system SOCKS proxy plus the stored credentials into
 * Azure ProxyOptions. Both tests point the data directory at a temporary folder and restore shared
 * state in finally blocks.
 */
package t3.utils.proxy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Path;
import java.util.List;

import com.azure.core.http.ProxyOptions;

import de.bwaldvogel.mongo.MongoServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.mongo.MongoStandIn;
import stubs.proxy.ProxyStandIn;
import t3.common.proxy.ProxyOptionsProvider;
import t3.common.proxy.ProxySelectionMethod;
import t3.common.proxy.ProxySettings;
import t3.utils.AppPaths;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionSettingsService;
import t3.utils.connman.ConnectionTarget;
import t3.utils.crypto.EncryptionAlgorithm;
import t3.utils.crypto.StringEncryptor;
import t3.utils.crypto.password.EncryptedPassword;
import t3.utils.preferences.AppPreferences;
import t3.utils.preferences.network.ProxyConfig;

class ProxyTest {

    @TempDir
    Path dataDir;

    @Test
    void customProxyCarriesTheConnectionAndIsKeptWithIt() throws Exception {
        // Set before anything is saved, so the connection list is written to this test's folder.
        System.setProperty(AppPaths.DATA_DIR_PROPERTY, dataDir.toString());
        MongoServer server = MongoStandIn.start();
        // Port 0 makes the listener take a free port, which getPort later reports for the proxy
        // parameters.
        ProxyStandIn proxy = new ProxyStandIn(0);
        proxy.start();
        try {
            for (ProxyProtocol protocol : new ProxyProtocol[]{ProxyProtocol.SOCKS, ProxyProtocol.HTTP}) {
                // The same listener serves both protocols, so the counter is read again for each
                // one; any change afterwards shows that this protocol's connection went through
                // it.
                int before = proxy.getTunnelCount();
                ConnectionTarget target = new ConnectionTarget("via proxy", MongoStandIn.uri(server));
                target.setProxy(ProxyConnectionParameters.create(ProxyType.CUSTOM, protocol, "127.0.0.1", proxy.getPort()));
                ConnectionInfo connection = new ConnectionInfo(target);
                // The insert forces a real round trip to the server, so a tunnel has to be opened
                // through the proxy.
                connection.getDatabase("shop").getCollection("orders").insertOne(new org.bson.Document("n", 1));
                connection.close();
                assertFalse(proxy.getTunnelCount() == before, protocol + " proxy carried the connection");

                // Saving and then loading reads the list back from disk; equal proxy parameters
                // show they were written and parsed again. get(0) relies on this target being the
                // only one saved.
                ConnectionSettingsService.INSTANCE.save(List.of(target));
                ConnectionSettingsService.INSTANCE.loadSharedResourcesSettings();
                assertEquals(target.getProxy(), ConnectionSettingsService.INSTANCE.getConnections().get(0).getProxy());
            }
        } finally {
            proxy.stop();
            server.shutdownNow();
        }
    }

    @Test
    void appProxyPasswordIsReencryptedOnAlgorithmChangeAndGivesAzureOptions() {
        System.setProperty(AppPaths.DATA_DIR_PROPERTY, dataDir.toString());
        // Kept so the finally block can restore the JVM-wide selector that is replaced below.
        ProxySelector system = ProxySelector.getDefault();
        // The password set below is first encrypted under AES_CBC.
        AppPreferences.getInstance().setEncryptionAlgorithm(EncryptionAlgorithm.AES_CBC);
        try {
            ProxySettings settings = new ProxySettings(ProxySelectionMethod.SYSTEM);
            settings.setUsername("alice");
            settings.setPassword(EncryptedPassword.of("s3cret"));
            ProxyConfig.getInstance().setProxySettings(settings);

            // The preference is switched first, then convertPasswords gets the old and the new
            // encryptor. The stored bytes must differ from the original password's while decrypt
            // still gives the same plain text.
            AppPreferences.getInstance().setEncryptionAlgorithm(EncryptionAlgorithm.AES_GCM);
            ProxyConfig.getInstance().convertPasswords(StringEncryptor.forAlgorithm(EncryptionAlgorithm.AES_CBC),
                    StringEncryptor.forAlgorithm(EncryptionAlgorithm.AES_GCM));
            EncryptedPassword converted = ProxyConfig.getInstance().getProxySettings().getPassword();
            assertFalse(java.util.Arrays.equals(settings.getPassword().getEncrypted(), converted.getEncrypted()));
            assertEquals("s3cret", converted.decrypt());

            InetSocketAddress socks = new InetSocketAddress("127.0.0.1", 1080);
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    return List.of(new Proxy(Proxy.Type.SOCKS, socks));
                }

                @Override
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
            ProxyOptions options = new ProxyOptionsProvider().getProxyOptions();
            assertEquals(ProxyOptions.Type.SOCKS5, options.getType());
            assertEquals(socks, options.getAddress());
            assertArrayEquals(new String[]{"alice", "s3cret"}, new String[]{options.getUsername(), options.getPassword()});
        } finally {
            ProxySelector.setDefault(system);
            // Resets the shared ProxyConfig to default settings, so the stored credentials do not
            // reach later tests.
            ProxyConfig.getInstance().setProxySettings(new ProxySettings());
        }
    }
}
