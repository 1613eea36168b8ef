// Stand-in of an OpenID Connect identity provider for MONGODB-OIDC sign-in: discovery, JWKS,
// authorize (a sign-in form, then a redirect with the code), token (authorization code with PKCE
// S256, refresh token, device code) and device authorization with its verification form. Tokens
// are RS256 JWTs signed with a key made at start. Users: -Didp.users=alice:wonderland (default).
// Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.idp.IdpStandIn
// (issuer http://127.0.0.1:8767, client id nimbus-desk; another port as the argument).
package stubs.idp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class IdpStandIn {
    private static final Base64.Encoder B64 = Base64.getUrlEncoder().withoutPadding();
    private final HttpServer server;
    private final String clientId;
    private final KeyPair keys;
    private final Map<String, String> users = new HashMap<>();
    /** Codes, refresh tokens and device codes, each with what it was issued for. */
    private final Map<String, Map<String, String>> grants = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int tokenSeconds = 3600;

    public IdpStandIn(int port, String clientId) throws Exception {
        this.clientId = clientId;
        for (String user : System.getProperty("idp.users", "alice:wonderland").split(",")) {
            users.put(user.split(":")[0], user.split(":")[1]);
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        IdpStandIn idp = new IdpStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8767, "nimbus-desk");
        idp.start();
        System.out.println("OIDC identity provider stand-in, issuer " + idp.getIssuer());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getIssuer() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** How long the access tokens it issues are valid. */
    public void setTokenSeconds(int seconds) {
        this.tokenSeconds = seconds;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String path = exchange.getRequestURI().getPath();
            switch (path) {
                // Only these metadata fields are served. OpenID Connect discovery also requires
                // response_types_supported and subject_types_supported, which this stub leaves
                // out.
                case "/.well-known/openid-configuration" -> json(exchange, 200, Map.of("issuer", getIssuer(),
                        "authorization_endpoint", getIssuer() + "/authorize", "token_endpoint", getIssuer() + "/token",
                        "jwks_uri", getIssuer() + "/jwks", "device_authorization_endpoint", getIssuer() + "/device_authorization",
                        "response_modes_supported", new String[]{"query"}, "id_token_signing_alg_values_supported", new String[]{"RS256"},
                        "scopes_supported", new String[]{"openid", "offline_access", "profile"}));
                case "/jwks" -> {
                    RSAPublicKey key = (RSAPublicKey) keys.getPublic();
                    json(exchange, 200, Map.of("keys", new Object[]{Map.of("kty", "RSA", "kid", "k1", "alg", "RS256", "use", "sig",
                            "n", B64.encodeToString(unsigned(key.getModulus().toByteArray())),
                            "e", B64.encodeToString(unsigned(key.getPublicExponent().toByteArray())))}));
                }
                case "/authorize" -> authorize(exchange, params);
                case "/token" -> token(exchange, params);
                case "/device_authorization" -> deviceAuthorization(exchange, params);
                case "/device" -> device(exchange, params);
                default -> page(exchange, 404, "Not found");
            }
        } catch (RuntimeException e) {
            json(exchange, 400, Map.of("error", "invalid_request", "error_description", String.valueOf(e.getMessage())));
        }
    }

    private void authorize(HttpExchange exchange, Map<String, String> params) throws IOException {
        // Only S256 PKCE passes here, though PKCE also defines the plain method and OAuth allows
        // requests without PKCE. redirect_uri is taken as sent, while OpenID providers redirect
        // only to URIs registered for the client.
        if (!clientId.equals(params.get("client_id")) || !"code".equals(params.get("response_type"))
                || !"S256".equals(params.get("code_challenge_method"))) {
            page(exchange, 400, "Unknown client, or no PKCE S256 challenge");
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod()) || !signedIn(params)) {
            form(exchange, "/authorize", params, "POST".equals(exchange.getRequestMethod()) ? "Wrong user or password." : "");
            return;
        }
        String code = newId();
        // The code stays valid until it is redeemed or fails a PKCE check. OAuth requires
        // authorization codes to expire shortly after they are issued.
        grants.put(code, grant(params, "code"));
        exchange.getResponseHeaders().set("Location", params.get("redirect_uri") + "?code=" + code + "&state="
                + URLEncoder.encode(params.get("state"), StandardCharsets.UTF_8));
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private void deviceAuthorization(HttpExchange exchange, Map<String, String> params) throws IOException {
        String deviceCode = newId();
        String userCode = String.format("%04d-%04d", random.nextInt(10000), random.nextInt(10000));
        Map<String, String> grant = grant(params, "device");
        grant.put("user_code", userCode);
        grants.put(deviceCode, grant);
        // expires_in and interval are advertised but never enforced. The device code stays usable
        // until redeemed, and polling faster never yields the slow_down error that the device flow
        // defines.
        json(exchange, 200, Map.of("device_code", deviceCode, "user_code", userCode, "verification_uri", getIssuer() + "/device",
                "verification_uri_complete", getIssuer() + "/device?user_code=" + userCode, "expires_in", 600, "interval", 1));
    }

    private void device(HttpExchange exchange, Map<String, String> params) throws IOException {
        Map<String, String> grant = grants.values().stream().filter(g -> params.getOrDefault("user_code", "").equals(g.get("user_code")))
                .findFirst().orElse(null);
        if (grant == null || !"POST".equals(exchange.getRequestMethod()) || !signedIn(params)) {
            form(exchange, "/device", params, grant == null ? "Enter the code that the application shows." : "POST".equals(exchange.getRequestMethod()) ? "Wrong user or password." : "");
            return;
        }
        grant.put("user", params.get("username"));
        page(exchange, 200, "Device approved. You can close this window.");
    }

    private void token(HttpExchange exchange, Map<String, String> params) throws IOException {
        String grantType = params.getOrDefault("grant_type", "");
        String key = switch (grantType) {
            case "authorization_code" -> params.get("code");
            case "refresh_token" -> params.get("refresh_token");
            case "urn:ietf:params:oauth:grant-type:device_code" -> params.get("device_code");
            default -> null;
        };
        Map<String, String> grant = key == null ? null : grants.get(key);
        String kind = grantType.equals("authorization_code") ? "code" : grantType.equals("refresh_token") ? "refresh" : "device";
        if (grant == null || !kind.equals(grant.get("kind")) || !clientId.equals(params.get("client_id"))) {
            json(exchange, 400, Map.of("error", "invalid_grant"));
            return;
        }
        if (kind.equals("code") && (!grant.get("redirect_uri").equals(params.get("redirect_uri"))
                || !B64.encodeToString(sha256(params.getOrDefault("code_verifier", ""))).equals(grant.get("code_challenge")))) {
            grants.remove(key);
            json(exchange, 400, Map.of("error", "invalid_grant", "error_description", "PKCE verifier or redirect URI does not match"));
            return;
        }
        if (kind.equals("device") && grant.get("user") == null) {
            json(exchange, 400, Map.of("error", "authorization_pending"));
            return;
        }
        grants.remove(key);
        String refresh = newId();
        Map<String, String> refreshGrant = new HashMap<>(grant);
        refreshGrant.put("kind", "refresh");
        grants.put(refresh, refreshGrant);
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> claims = new HashMap<>(Map.of("iss", getIssuer(), "sub", grant.get("user"), "aud", clientId,
                "iat", now, "exp", now + tokenSeconds, "jti", newId()));
        String access = jwt(claims);
        if (grant.get("nonce") != null) {
            claims.put("nonce", grant.get("nonce"));
        }
        json(exchange, 200, Map.of("access_token", access, "id_token", jwt(claims), "refresh_token", refresh,
                "token_type", "Bearer", "expires_in", tokenSeconds, "scope", grant.getOrDefault("scope", "")));
    }

    private Map<String, String> grant(Map<String, String> params, String kind) {
        Map<String, String> grant = new HashMap<>();
        grant.put("kind", kind);
        grant.put("user", "device".equals(kind) ? null : params.get("username"));
        for (String name : new String[]{"redirect_uri", "code_challenge", "scope", "nonce"}) {
            if (params.get(name) != null) {
                grant.put(name, params.get(name));
            }
        }
        return grant;
    }

    private boolean signedIn(Map<String, String> params) {
        String password = users.get(params.getOrDefault("username", ""));
        return password != null && password.equals(params.get("password"));
    }

    private String jwt(Map<String, Object> claims) {
        try {
            Gson gson = new Gson();
            String content = B64.encodeToString(gson.toJson(Map.of("alg", "RS256", "kid", "k1", "typ", "JWT")).getBytes(StandardCharsets.UTF_8))
                    + "." + B64.encodeToString(gson.toJson(claims).getBytes(StandardCharsets.UTF_8));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(keys.getPrivate());
            signature.update(content.getBytes(StandardCharsets.US_ASCII));
            return content + "." + B64.encodeToString(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void form(HttpExchange exchange, String action, Map<String, String> params, String message) throws IOException {
        StringBuilder hidden = new StringBuilder();
        params.forEach((name, value) -> {
            if (!name.equals("username") && !name.equals("password")) {
                hidden.append("<input type=\"hidden\" name=\"").append(escape(name)).append("\" value=\"").append(escape(value)).append("\">");
            }
        });
        page(exchange, 200, "<h3>Sign in to " + escape(getIssuer()) + "</h3><p>" + escape(message) + "</p><form method=\"post\" action=\""
                + action + "\">" + hidden + "<p>User <input name=\"username\"></p><p>Password <input name=\"password\" type=\"password\"></p>"
                + "<p><input type=\"submit\" value=\"Sign in\"></p></form>");
    }

    private static void page(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, "text/html; charset=utf-8", "<html><body>" + body + "</body></html>");
    }

    private static void json(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json", new Gson().toJson(body));
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private String newId() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return B64.encodeToString(bytes);
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.US_ASCII));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] unsigned(byte[] bytes) {
        return bytes.length > 1 && bytes[0] == 0 ? java.util.Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
    }
}
