/*
 * Builds form requests to the licence server and turns the replies into usage tokens. Every public
 * call starts from machineForm (machine id, app version and, when signed in, the account email),
 * adds its own fields and goes through post. post encodes the form, sends it and throws
 * LicenseFetchException on any status but 200. install and activate pass the reply body to
 * parseToken; the licence request discards it. One HttpClient with a 10-second connect timeout
 * serves all calls of an instance.
 */
package t3.common.license.fetch;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.Duration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;
import t3.common.lic2.Certificate3T;
import t3.common.license.LicenseContext;
import t3.common.license2.UsageToken;
import t3.utils.AccessChecker;

/**
 * Talks to the licence server. Its base URL comes from the system property
 * {@value #SERVER_PROPERTY}, by default a server on this machine.
 * <p>
 * Every request is a form POST. A usage token comes back as two lines: the Base64 token
 * certificate, then its chain as Base64 certificates joined with ';'. Any status other than 200
 * is a refusal, with the reason as the body.
 */
public class LicenseInstaller {

    public static final String SERVER_PROPERTY = "nimbus.licenseServer";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8765";

    /**
     * The connect timeout is fixed here; the timeoutMillis each caller passes bounds the whole
     * request.
     */
    private final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    /**
     * Asks for a usage token for this machine and the signed-in account.
     */
    public UsageToken install(int timeoutMillis) throws LicenseFetchException, IOException {
        // LinkedHashMap keeps the body in insertion order: machineId, version, then account.
        Map<String, String> form = machineForm();
        return parseToken(post("/usage-token", form, timeoutMillis));
    }

    /**
     * Asks for a usage token in exchange for an activation code shown by the sign-in page.
     */
    public UsageToken activate(String code, int timeoutMillis) throws LicenseFetchException, IOException {
        Map<String, String> form = machineForm();
        form.put("code", code);
        return parseToken(post("/activate", form, timeoutMillis));
    }

    public void install(LicenseRequest request) throws LicenseFetchException, IOException {
        Map<String, String> form = machineForm();
        form.put("email", request.getEmail());
        form.put("name", request.getName());
        form.put("password", request.getPassword());
        // The reply body is ignored; success means only that post did not throw. The timeout is
        // fixed at 30 seconds.
        post("/license-request", form, 30000);
    }

    private static Map<String, String> machineForm() {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("machineId", LicenseContext.getInstance().getMachineId());
        form.put("version", AccessChecker.getAppInfo().getVersion());
        AccountDetails account = AccountManager.INSTANCE.getAccountDetails();
        if (account != null) {
            // Without an account the key is left out rather than sent empty.
            form.put("account", account.getEmail());
        }
        return form;
    }

    private String post(String path, Map<String, String> form, int timeoutMillis) throws LicenseFetchException, IOException {
        String body = form.entrySet().stream()
                .map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
        HttpRequest request = HttpRequest.newBuilder(URI.create(getServerUrl() + path))
                .timeout(Duration.ofMillis(timeoutMillis))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(body))
                .build();
        HttpResponse<String> response;
        try {
            response = client.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (InterruptedException e) {
            // Restores the interrupt flag before converting, so the calling thread still sees the
            // interruption though it only gets an IOException.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while waiting for the licence server", e);
        }
        // For example, a 403 reply becomes LicenseFetchException(403, body).
        if (response.statusCode() != 200) {
            throw new LicenseFetchException(response.statusCode(), response.body());
        }
        return response.body();
    }

    private static UsageToken parseToken(String body) throws IOException {
        // \R matches any line break, so both CRLF and LF split. trim drops a trailing newline, so
        // "a\nb\n" gives two lines, while a blank line in between gives three and fails.
        String[] lines = body.trim().split("\\R");
        if (lines.length != 2) {
            throw new IOException("Malformed usage token response");
        }
        try {
            Set<Certificate3T> chain = new HashSet<>();
            // The chain is a set, so duplicate certificates collapse (by Certificate3T's equals)
            // and their order is not kept.
            for (String chunk : lines[1].split(";")) {
                chain.add(Certificate3T.fromBase64Encoded(chunk));
            }
            // No chain check happens here; the stores verify with LicenseFile.readVerified when
            // they read a token back.
            return new UsageToken(Certificate3T.fromBase64Encoded(lines[0]), chain);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException("Malformed usage token", e);
        }
    }

    public static String getServerUrl() {
        // Read on every call, so a change to the property takes effect on the next request.
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }
}
