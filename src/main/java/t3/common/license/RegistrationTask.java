/*
 * Sends one registration to the server's /register path on whatever thread runs it. It uses a new
 * HttpClient each time and a 30-second request timeout. The body must already be form-encoded by
 * the caller, and the request object serves only for the log lines. Nothing is returned or
 * rethrown, so the caller cannot learn whether registration succeeded.
 */
package t3.common.license;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.pmw.tinylog.Logger;

import t3.common.license.fetch.LicenseInstaller;

/**
 * Posts a registration (the form body "lr=...") to the licence server; the outcome is only
 * logged.
 */
class RegistrationTask implements Runnable {

    private final RegistrationRequest request;
    private final String body;

    RegistrationTask(RegistrationRequest request, String body) {
        this.request = request;
        this.body = body;
    }

    @Override
    public void run() {
        try {
            HttpResponse<String> response = HttpClient.newHttpClient().send(
                    HttpRequest.newBuilder(URI.create(LicenseInstaller.getServerUrl() + "/register"))
                            .timeout(Duration.ofSeconds(30))
                            .header("Content-Type", "application/x-www-form-urlencoded")
                            .POST(HttpRequest.BodyPublishers.ofString(body))
                            .build(),
                    HttpResponse.BodyHandlers.ofString());
            // Only 200 counts as success; any other status is logged together with the server's
            // body as the reason.
            if (response.statusCode() == 200) {
                Logger.info("Registered {} licence {}", request.edition, request.licenseKey);
            } else {
                Logger.warn("Registration refused ({}): {}", response.statusCode(), response.body());
            }
        } catch (Exception e) {
            Logger.warn(e, "Registration failed");
        }
    }
}
