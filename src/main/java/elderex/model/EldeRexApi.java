/*
 * Wraps the sharing REST calls for folders and resources; each public method builds a path and
 * sends it through the private call helper, then turns the JSON answer into FolderContent or
 * ShareableResourceContainer objects. The helper reads the signed-in account on every call and
 * answers null on any failure. Callers therefore see null, false or an empty list, never an
 * exception from the network. All requests share one HttpClient and are sent synchronously on the
 * caller's thread.
 */
package elderex.model;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import app.resource.FolderContent;
import app.resource.ShareableResourceContainer;
import t3.common.account.AccountManager;

/**
 * The Team Sharing API (REST under EldeRexConfig's api url and base path), called as the signed-in
 * account. Without an account, or when a call fails, nothing is fetched or stored.
 */
public final class EldeRexApi {

    /** The header that names the signed-in account. */
    public static final String ACCOUNT_HEADER = "X-Account";

    /**
     * One client serves all calls; it waits at most 5 seconds to connect, while each request below
     * has its own 10-second limit for the whole exchange.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

    private EldeRexApi() {
    }

    public static List<FolderContent> getSharedFolders() {
        // Starts empty and stays empty when the call fails, so callers never get null; the answer
        // is read as a JSON array of folder objects.
        List<FolderContent> folders = new ArrayList<>();
        JsonElement json = call("GET", "/folders", null);
        if (json != null) {
            json.getAsJsonArray().forEach(e -> folders.add(FolderContent.fromJson(e.getAsJsonObject())));
        }
        return folders;
    }

    public static FolderContent fetchFolderContent(String folderId) {
        JsonElement json = call("GET", "/folders/" + folderId, null);
        return json == null ? null : FolderContent.fromJson(json.getAsJsonObject());
    }

    public static ShareableResourceContainer fetchResource(String folderId, String resourceId) {
        JsonElement json = call("GET", "/folders/" + folderId + "/resources/" + resourceId, null);
        return json == null ? null : ShareableResourceContainer.fromJson(folderId, json.getAsJsonObject());
    }

    /** Stores the resource in the folder (a new one without id) and answers it with its id; null when it could not. */
    public static ShareableResourceContainer saveResource(String folderId, ShareableResourceContainer resource) {
        // A resource without an object id is new and is created with POST on the folder's
        // resources; one with an id is replaced by PUT at its own path. The answer is parsed back,
        // so a created resource comes back with its assigned id.
        JsonElement json = resource.getObjectId() == null
                ? call("POST", "/folders/" + folderId + "/resources", resource.toJson().toString())
                : call("PUT", "/folders/" + folderId + "/resources/" + resource.getObjectId().toHexString(), resource.toJson().toString());
        return json == null ? null : ShareableResourceContainer.fromJson(folderId, json.getAsJsonObject());
    }

    public static boolean deleteResource(String folderId, String resourceId) {
        // A 2xx answer counts as success even with an empty body, because call turns a blank body
        // into an empty JSON object.
        return call("DELETE", "/folders/" + folderId + "/resources/" + resourceId, null) != null;
    }

    /** Tells the folder's members of a resource that was stored in it. */
    public static void registerResource(String folderId, String resourceId) {
        // The answer is dropped, so a failure here is only logged by call.
        call("POST", "/folders/" + folderId + "/resources/" + resourceId + "/register", "{}");
    }

    /** Sets or removes the read-only lock of the resource and answers it; null when it could not. */
    public static ShareableResourceContainer setLocked(String folderId, String resourceId, boolean locked) {
        // Locking sends POST with an empty JSON object; unlocking sends DELETE with no body.
        JsonElement json = call(locked ? "POST" : "DELETE", "/folders/" + folderId + "/resources/" + resourceId + "/lock", locked ? "{}" : null);
        return json == null ? null : ShareableResourceContainer.fromJson(folderId, json.getAsJsonObject());
    }

    /** The answer's JSON, or null without an account or on any failure. */
    private static JsonElement call(String method, String path, String body) {
        // Read on every call, so signing in or out takes effect at once; without an account no
        // request is built or sent.
        String account = AccountManager.INSTANCE.getCurrentUserEmail();
        if (account == null) {
            return null;
        }
        EldeRexConfig config = EldeRexConfig.INSTANCE;
        HttpRequest request = HttpRequest.newBuilder(URI.create(config.getEldeRexApiUrl() + config.getEldeRexApiBasePath() + path))
                .timeout(Duration.ofSeconds(10))
                .header(ACCOUNT_HEADER, account)
                .header("Content-Type", "application/json")
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body))
                .build();
        try {
            HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
            // Integer division keeps the hundreds digit: 200 or 204 give 2 and pass, while 404
            // gives 4 and is logged and answered with null.
            if (response.statusCode() / 100 != 2) {
                Logger.warn("Team Sharing " + method + " " + path + ": " + response.statusCode() + " " + response.body());
                return null;
            }
            // An empty 2xx body becomes an empty JSON object so that success is never confused
            // with the null of failure.
            return response.body().isBlank() ? JsonParser.parseString("{}") : JsonParser.parseString(response.body());
        } catch (Exception e) {
            // Connection errors, timeouts and unparsable JSON all end here with a warning and a
            // null result.
            Logger.warn("Team Sharing " + method + " " + path + ": " + e);
            return null;
        }
    }
}
