/*
 * Wraps one shared java.net.http client, with a 20-second connect timeout, behind a singleton. get
 * and post only build a request and hand it back as a Call. Call.send runs it synchronously and
 * copies the status and body into a Response. post encodes the map as a form body and asks for
 * JSON.
 */
package t3.common.auth.http;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Plain HTTP calls to an identity provider: GET, and POST of a form.
 */
public final class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();

    private final java.net.http.HttpClient client = java.net.http.HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(20)).build();

    private HttpClient() {
    }

    public static HttpClient instance() {
        return INSTANCE;
    }

    public Call get(URI uri) {
        return new Call(HttpRequest.newBuilder(uri).GET().build());
    }

    public Call post(URI uri, Map<String, String> form) {
        // Each key and value is URL-encoded and the pairs are joined by '&' in map iteration
        // order; for example {grant_type=device code} gives "grant_type=device+code".
        String body = form.entrySet().stream()
                .map(e -> URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8) + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
        return new Call(HttpRequest.newBuilder(uri).header("Content-Type", "application/x-www-form-urlencoded")
                .header("Accept", "application/json").POST(HttpRequest.BodyPublishers.ofString(body)).build());
    }

    /** A request ready to send. */
    public final class Call {
        private final HttpRequest request;

        private Call(HttpRequest request) {
            this.request = request;
        }

        public Response send() throws IOException, InterruptedException {
            // Blocks until the whole body has been read as a string. Any status, including 4xx and
            // 5xx, returns a Response instead of throwing.
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            return new Response(response.statusCode(), response.body());
        }
    }

    /** A response: status, its reason and the body. */
    public static final class Response {
        private final int statusCode;
        private final String body;

        Response(int statusCode, String body) {
            this.statusCode = statusCode;
            this.body = body;
        }

        public int statusCode() {
            return statusCode;
        }

        public String body() {
            return body;
        }

        /** HTTP/2 has no reason phrase: the status with its class. */
        public String reasonPhrase() {
            // For example, 404 gives "404 Client Error", 503 gives "503 Server Error", and 200 or
            // 302 gives only the number.
            return statusCode + (statusCode >= 500 ? " Server Error" : statusCode >= 400 ? " Client Error" : "");
        }
    }
}
