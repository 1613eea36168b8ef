/*
 * Two ways to get a usage token. login binds a loopback HTTP server on a free port, opens the
 * sign-in page with that callback URL and a random state, and returns a pending future. onCallback
 * checks the state, stores the account through AccountManager, refreshes the licence and completes
 * that future. activate sends a typed code to LicenseInstaller and saves the token it returns.
 * callbackServer holds the newest server and is shared by login and stopCallbackServer under the
 * instance lock.
 */
package t3.common.account;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import t3.common.license.fetch.LicenseInstaller;
import t3.common.license2.LicenseManager;
import t3.common.license2.UsageTokenStore;

/**
 * Signs the user in to their account for activation. The sign-in page (system property
 * {@value #SIGN_IN_PROPERTY}, by default on this machine) opens in the browser and sends the
 * browser back to a loopback callback with the account details; then a usage token is asked for.
 * An activation code typed into the app is exchanged for a usage token instead.
 */
public class LoginService {

    public static final String SIGN_IN_PROPERTY = "nimbus.signInUrl";
    public static final String DEFAULT_SIGN_IN_URL = "http://127.0.0.1:8766/login";
    /**
     * After this many minutes the future fails with a TimeoutException, and that completion also
     * stops the server.
     */
    private static final long LOGIN_TIMEOUT_MINUTES = 10;
    /**
     * Passed to LicenseInstaller.activate; the unit is in the name.
     */
    private static final int ACTIVATION_TIMEOUT_MILLIS = 10000;

    /**
     * The server of the latest login call; the next login stops it before binding a new one.
     */
    private HttpServer callbackServer;

    /**
     * Opens the sign-in page through the opener; completes once the callback brought the account
     * and a usage token was asked for (a refusal only leaves the account without a licence).
     */
    public synchronized CompletableFuture<AccountDetails> login(Consumer<String> browserOpener) {
        CompletableFuture<AccountDetails> result = new CompletableFuture<>();
        // A fresh value for each sign-in. A redirect that does not echo it, such as one meant for
        // an earlier attempt, gets a 400.
        String state = UUID.randomUUID().toString();
        final HttpServer server;
        try {
            stopCallbackServer();
            // Port 0 lets the system choose a free port; the real port is read back from the
            // server's address below.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/callback", exchange -> onCallback(exchange, state, result));
            server.start();
            callbackServer = server;
        } catch (IOException e) {
            // If binding fails, the future fails at once and the browser is never opened.
            result.completeExceptionally(e);
            return result;
        }
        String callback = "http://127.0.0.1:" + server.getAddress().getPort() + "/callback";
        browserOpener.accept(System.getProperty(SIGN_IN_PROPERTY, DEFAULT_SIGN_IN_URL)
                + "?callback=" + URLEncoder.encode(callback, StandardCharsets.UTF_8) + "&state=" + state);
        // Each sign-in stops only its own callback server, even when a later one has started.
        result.orTimeout(LOGIN_TIMEOUT_MINUTES, TimeUnit.MINUTES).whenComplete((details, e) -> server.stop(0));
        return result;
    }

    private void onCallback(HttpExchange exchange, String state, CompletableFuture<AccountDetails> result) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        // A missing state makes equals return false rather than throw. A refused request leaves
        // the future pending, so a later correct redirect can still complete it before the
        // timeout.
        boolean accepted = state.equals(query.get("state")) && query.get("email") != null;
        byte[] body = (accepted ? "Signed in. You can return to the app." : "Sign-in could not be completed.").getBytes(StandardCharsets.UTF_8);
        // The browser gets its page before the account is stored, so the response does not wait
        // for saving or for the licence refresh.
        exchange.sendResponseHeaders(accepted ? 200 : 400, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        if (accepted) {
            // The email also serves as the username.
            AccountDetails details = new AccountDetails(query.get("email"), query.get("email"),
                    query.getOrDefault("firstName", ""), query.getOrDefault("lastName", ""));
            // Saving and the refresh run off the server's handler thread. The future completes
            // only after both, so a caller sees the account already stored.
            CompletableFuture.runAsync(() -> {
                AccountManager.INSTANCE.setAccountDetails(details);
                LicenseManager.getInstance().refreshLicense();
                result.complete(details);
            });
        }
    }

    /**
     * Exchanges the code for a usage token and stores it; completes exceptionally on a refusal.
     */
    public CompletableFuture<Void> activate(String code) {
        // Runs on the common pool. Wrapping in CompletionException makes the returned future fail
        // with the original exception as its cause.
        return CompletableFuture.runAsync(() -> {
            try {
                UsageTokenStore.getInstance().saveUsageToken(new LicenseInstaller().activate(code, ACTIVATION_TIMEOUT_MILLIS));
            } catch (Exception e) {
                throw new java.util.concurrent.CompletionException(e);
            }
        });
    }

    public synchronized void stopCallbackServer() {
        if (callbackServer != null) {
            callbackServer.stop(0);
            callbackServer = null;
        }
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            // Pairs without '=' or with an empty name are skipped, names stay raw, and a repeated
            // name keeps its last value; for example "state=a%2Fb&x" gives {state=a/b}.
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }
}
