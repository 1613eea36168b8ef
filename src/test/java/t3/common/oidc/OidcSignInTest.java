package t3.common.oidc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.pmw.tinylog.Configuration;
import org.pmw.tinylog.Configurator;
import org.pmw.tinylog.LogEntry;
import org.pmw.tinylog.writers.LogEntryValue;
import org.pmw.tinylog.writers.Writer;

import de.bwaldvogel.mongo.MongoServer;
import stubs.idp.IdpStandIn;
import stubs.mongo.MongoStandIn;
import t3.common.auth.pkce.PkceChallenge;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.ConnectionTarget;

/**
 * MONGODB-OIDC through the IdP stand-in; the test plays the user's browser with the authorization
 * URL that the sign-in logs.
 */
class OidcSignInTest {
    private final BlockingQueue<String> authorizationUrls = new LinkedBlockingQueue<>();
    /**
     * Asks tinylog only for the message. It keeps just the text after the "OIDC Authorization URL:
     * " prefix.
     */
    private final Writer urlWatcher = new Writer() {
        @Override
        public Set<LogEntryValue> getRequiredLogEntryValues() {
            return EnumSet.of(LogEntryValue.MESSAGE);
        }

        @Override
        public void init(Configuration configuration) {
        }

        @Override
        public void write(LogEntry entry) {
            if (entry.getMessage() != null && entry.getMessage().startsWith("OIDC Authorization URL: ")) {
                authorizationUrls.add(entry.getMessage().substring("OIDC Authorization URL: ".length()));
            }
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    private final BlockingQueue<String> callbackPages = new LinkedBlockingQueue<>();
    private IdpStandIn idp;
    private MongoServer server;

    @BeforeEach
    void start() throws Exception {
        // The client id "nimbus-desk" is reused in the session contexts of the refresh test.
        idp = new IdpStandIn(0, "nimbus-desk");
        idp.start();
        System.setProperty("nimbus.oidc.issuer", idp.getIssuer());
        server = MongoStandIn.start();
        // Added before any sign-in, so the first authorization URL logged during a test is not
        // missed.
        Configurator.currentConfig().addWriter(urlWatcher).activate();
    }

    @AfterEach
    void stop() {
        Configurator.currentConfig().removeWriter(urlWatcher).activate();
        server.shutdownNow();
        idp.stop();
        System.clearProperty("nimbus.oidc.issuer");
    }

    /** Signs in on the IdP's form at the logged authorization URL, as a user in the browser would. */
    private void signInInBrowser(String user, String password) {
        Thread browser = new Thread(() -> {
            try {
                // Waits up to 30 seconds for the sign-in to log its URL.
                String url = authorizationUrls.poll(30, TimeUnit.SECONDS);
                HttpClient http = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();
                String form = http.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString()).body();
                StringBuilder body = new StringBuilder("username=" + user + "&password=" + password);
                // Copies every `name`/`value` attribute pair on the form into the post. Each value
                // is unescaped from `&amp;` and `&quot;`, then URL-encoded.
                Matcher hidden = Pattern.compile("name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(form);
                while (hidden.find()) {
                    body.append('&').append(hidden.group(1)).append('=')
                            .append(URLEncoder.encode(hidden.group(2).replace("&amp;", "&").replace("&quot;", "\""), StandardCharsets.UTF_8));
                }
                // The page the IdP answers with is queued for the test to inspect.
                callbackPages.add(http.send(HttpRequest.newBuilder(URI.create(idp.getIssuer() + "/authorize"))
                        .header("Content-Type", "application/x-www-form-urlencoded")
                        .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString()).body());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        // A daemon, so a thread still blocked in `poll` or a request does not keep the JVM
        // running.
        browser.setDaemon(true);
        browser.start();
    }

    @Test
    void connectingWithOidcSignsInAtTheProviderAndUsesItsToken() throws Exception {
        // Started first: the thread waits until the connection's sign-in logs the URL.
        signInInBrowser("alice", "wonderland");
        ConnectionInfo connection = new ConnectionInfo(new ConnectionTarget("oidc",
                MongoStandIn.uri(server).replace("://", "://alice@") + "/?authMechanism=MONGODB-OIDC"));
        try {
            connection.getDatabase("shop").getCollection("orders").insertOne(new Document("n", 1));
            assertEquals(1, connection.getDatabase("shop").getCollection("orders").countDocuments());
            assertTrue(callbackPages.poll(5, TimeUnit.SECONDS).contains("Signed in"), "signed in through the browser flow");
        } finally {
            connection.close();
        }
    }

    @Test
    void refreshTokenGivesNewTokensWithoutSigningInAgain() {
        AuthService auth = new AuthService();
        signInInBrowser("alice", "wonderland");
        // The two contexts differ in the sixth argument and in the refresh token passed last.
        LoginResult first = auth.authenticate(new OidcSessionContext(idp.getIssuer(), "nimbus-desk", List.of(), false, true, true, null));
        assertFalse(first.hasError(), first.getError());

        LoginResult refreshed = auth.authenticate(new OidcSessionContext(idp.getIssuer(), "nimbus-desk", List.of(), false, true, false,
                first.getRefreshToken()));
        assertFalse(refreshed.hasError());
        assertNotEquals(first.getAccessToken(), refreshed.getAccessToken());
        // The browser thread already took the only URL, so an empty queue means the refresh logged
        // no new authorization URL.
        assertTrue(authorizationUrls.isEmpty(), "no second browser sign-in");
        // The same refresh token, once used, is refused on a second try.
        assertTrue(new OidcManager().refreshLogin(first.getRefreshToken(), new OidcCallbackContext(idp.getIssuer(), "nimbus-desk",
                List.of(), false, true, false)).hasError(), "a used refresh token is refused");
    }

    @Test
    void pkceChallengeIsTheVerifiersSha256() throws Exception {
        PkceChallenge pkce = PkceChallenge.create();
        // 43 characters is the length of 32 bytes in unpadded base64url: 256 bits at 6 bits per
        // character, rounded up.
        assertEquals(43, pkce.getVerifier().length());
        // The challenge must be the unpadded base64url SHA-256 of the verifier's ASCII bytes.
        assertEquals(Base64.getUrlEncoder().withoutPadding().encodeToString(
                MessageDigest.getInstance("SHA-256").digest(pkce.getVerifier().getBytes(StandardCharsets.US_ASCII))), pkce.getChallenge());
        // Two calls give different verifiers, so the verifier is not fixed.
        assertNotEquals(pkce.getVerifier(), PkceChallenge.create().getVerifier());
    }
}
