/*
 * Each POST body is read as a URL-encoded form and the path picks the fields it needs: the first
 * absent or blank one ends the exchange with 400, and a complete request is always refused; other
 * methods get 405 and unknown paths 404.
 */
package stubs.license;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the licence server (usage tokens, activation codes, licence requests,
 * registration). It reads and checks each request like the real one would, and then refuses it:
 * no licence can be had from this build. Malformed requests get 400, well-formed ones 403 with
 * the reason.
 * <p>
 * Start: {@code mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.license.LicenseServerStandIn}
 * (port 8765 on 127.0.0.1, or the port given as argument); the app finds it through
 * {@code -Dnimbus.licenseServer=http://127.0.0.1:PORT}.
 */
public class LicenseServerStandIn {

    public static final int DEFAULT_PORT = 8765;
    private static final Pattern CODE = Pattern.compile("[A-Za-z0-9-]{4,32}");

    private final HttpServer server;

    public LicenseServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        LicenseServerStandIn standIn = new LicenseServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        standIn.start();
        System.out.println("Licence server stand-in on " + standIn.getUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, "Only POST is served");
                return;
            }
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String path = exchange.getRequestURI().getPath();
            switch (path) {
                case "/usage-token" -> {
                    if (missing(exchange, form, "machineId", "version")) {
                        return;
                    }
                    reply(exchange, 403, "No licence is assigned to machine " + form.get("machineId")
                            + (form.containsKey("account") ? " or account " + form.get("account") : ""));
                }
                case "/activate" -> {
                    if (missing(exchange, form, "machineId", "code")) {
                        return;
                    }
                    if (!CODE.matcher(form.get("code")).matches()) {
                        reply(exchange, 400, "Malformed activation code");
                        return;
                    }
                    reply(exchange, 403, "Activation code " + form.get("code") + " is not valid");
                }
                case "/license-request" -> {
                    if (missing(exchange, form, "email", "name", "password")) {
                        return;
                    }
                    reply(exchange, 403, "No licence can be issued to " + form.get("email"));
                }
                case "/register" -> {
                    if (missing(exchange, form, "lr")) {
                        return;
                    }
                    reply(exchange, 403, "Registration refused");
                }
                default -> reply(exchange, 404, "Unknown path " + path);
            }
        }
    }

    private static boolean missing(HttpExchange exchange, Map<String, String> form, String... keys) throws IOException {
        for (String key : keys) {
            if (form.getOrDefault(key, "").isBlank()) {
                reply(exchange, 400, "Missing " + key);
                return true;
            }
        }
        return false;
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
