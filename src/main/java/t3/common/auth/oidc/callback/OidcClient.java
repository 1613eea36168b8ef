/*
 * The constructor binds the server and registers the handler, but only start makes it serve.
 * getRedirectUri then gives the address to register with the provider. Each request on the path is
 * parsed into a CallbackResult, answered with a small HTML page, and used to complete the shared
 * future, which callers await up to getTimeoutMinutes. shutdown afterwards stops at once or after
 * a grace period.
 */
package t3.common.auth.oidc.callback;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import t3.common.oidc.CallbackResult;

/**
 * The loopback HTTP server that the identity provider redirects the browser to after sign-in: it
 * takes the code and state (or the error) from the query and tells the browser it may close.
 */
public class OidcClient {
    private final ClientConfig config;
    private final HttpServer server;
    /**
     * The first request on the path completes this; later requests still get a page but leave the
     * result unchanged.
     */
    private final CompletableFuture<CallbackResult> callback = new CompletableFuture<>();

    public OidcClient(ClientConfig config) {
        this.config = config;
        try {
            // Binding happens here, so a port that is already taken fails the constructor.
            server = HttpServer.create(new InetSocketAddress(config.host, config.port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("The sign-in callback server cannot listen", e);
        }
        server.createContext(config.path, this::handle);
    }

    public String getRedirectUri() {
        return "http://" + config.host + ":" + server.getAddress().getPort() + config.path;
    }

    public void start() {
        server.start();
    }

    public long getTimeoutMinutes() {
        return config.timeoutMinutes;
    }

    public CompletableFuture<CallbackResult> callbackFuture() {
        return callback;
    }

    /** Stops at once when the redirect was answered; otherwise gives open exchanges the time to end. */
    public void shutdown(long timeout, TimeUnit unit) {
        // stop takes whole seconds: 90 seconds waits up to 90, while 500 milliseconds truncates to
        // 0.
        server.stop(callback.isDone() ? 0 : (int) Math.max(0, unit.toSeconds(timeout)));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                // Pairs without '=' or with an empty name are dropped; names stay raw, and values
                // are URL-decoded.
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        // An error parameter wins over any code. For example,
        // error=access_denied&error_description=User%20cancelled gives "access_denied: User
        // cancelled". Without an error, code and state are passed on even when null.
        CallbackResult result = query.containsKey("error")
                ? CallbackResult.create().withError(query.get("error") + (query.containsKey("error_description") ? ": " + query.get("error_description") : ""))
                : CallbackResult.create().withCode(query.get("code"), query.get("state"));
        String page = "<html><body><h3>" + (result.getError() == null ? "Signed in. You can close this window."
                : "Sign-in failed.") + "</h3></body></html>";
        byte[] body = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        // The status is always 200; only the page text tells success from failure.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        // Completed after the page was sent, so a shutdown made in reaction sees isDone and stops
        // at once without cutting off the browser.
        callback.complete(result);
    }
}
