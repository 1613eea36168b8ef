package stubs.elderex;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bson.types.ObjectId;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the Team Sharing server: its REST API under /TSObjects/v1 on one loopback port
 * and its notification channel on another (the ports of t3/elderex/api/elderex_api.properties).
 * It keeps folders and their resources in memory. Every call must name an account (X-Account,
 * the signed-in email); a folder's maker is its admin, the other accounts its editors. API: GET /folders, POST /folders {name} (the caller becomes its admin),
 * GET /folders/{id}, GET|PUT|DELETE /folders/{id}/resources/{rid}, POST /folders/{id}/resources,
 * POST /folders/{id}/resources/{rid}/register, POST|DELETE /folders/{id}/resources/{rid}/lock.
 * GET /notifications on the other port streams one JSON line per change (CONNECTED first, then
 * NEW/CHANGED/DELETED of FOLDER or RESOURCE objects).
 * <p>
 * Start: {@code mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.elderex.TeamSharingStandIn -Dexec.args="'Team queries'"}
 * (ports 8767 and 8768 on 127.0.0.1; each argument names a folder made at start); the app uses it
 * with {@code -Dnimbus.feature.TEAM_SHARING=true} once an account is signed in.
 */
public class TeamSharingStandIn {

    public static final int API_PORT = 8767;
    public static final int NOTIFICATION_PORT = 8768;
    private static final String BASE = "/TSObjects/v1";

    private final HttpServer api;
    private final HttpServer notifications;
    private final Map<String, JsonObject> folders = new ConcurrentHashMap<>();
    private final Map<String, Map<String, JsonObject>> resources = new ConcurrentHashMap<>();
    private final List<OutputStream> channels = new CopyOnWriteArrayList<>();

    public TeamSharingStandIn(int apiPort, int notificationPort) throws IOException {
        api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), apiPort), 0);
        api.createContext(BASE + "/folders", this::handleApi);
        notifications = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), notificationPort), 0);
        notifications.createContext("/notifications", this::openChannel);
        notifications.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "team-sharing-notifications");
            t.setDaemon(true);
            return t;
        }));
    }

    public static void main(String[] args) throws IOException {
        TeamSharingStandIn standIn = new TeamSharingStandIn(API_PORT, NOTIFICATION_PORT);
        standIn.start();
        for (String name : args) {
            standIn.createFolder(name, "admin@127.0.0.1");
        }
        System.out.println("Team Sharing stand-in on 127.0.0.1:" + API_PORT + " (notifications on " + NOTIFICATION_PORT + ")");
    }

    public void start() {
        api.start();
        notifications.start();
    }

    public void stop() {
        channels.forEach(out -> {
            try {
                out.close();
            } catch (IOException e) {
                // the channel is closed already
            }
        });
        api.stop(0);
        notifications.stop(0);
    }

    /** Makes a folder with the account as its admin, and tells the channels. */
    public synchronized String createFolder(String name, String account) {
        String id = new ObjectId().toHexString();
        JsonObject folder = new JsonObject();
        folder.addProperty("id", id);
        folder.addProperty("name", name);
        folder.addProperty("writable", true);
        folder.addProperty("active", true);
        folder.addProperty("owner", account);
        folders.put(id, folder);
        resources.put(id, new ConcurrentHashMap<>());
        push("NEW", "FOLDER", id, null);
        return id;
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        try (exchange) {
            String account = exchange.getRequestHeaders().getFirst("X-Account");
            if (account == null || account.isBlank()) {
                send(exchange, 401, "{\"error\": \"no account\"}");
                return;
            }
            String[] path = exchange.getRequestURI().getPath().substring((BASE + "/folders").length()).split("/");
            String method = exchange.getRequestMethod();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                answer(exchange, account, method, path, body);
            }
        }
    }

    private void answer(HttpExchange exchange, String account, String method, String[] path, String body) throws IOException {
        if (path.length <= 1) {
            if ("POST".equals(method)) {
                send(exchange, 201, withResources(createFolder(JsonParser.parseString(body).getAsJsonObject().get("name").getAsString(), account), account).toString());
            } else {
                JsonArray all = new JsonArray();
                folders.keySet().forEach(id -> all.add(withResources(id, account)));
                send(exchange, 200, all.toString());
            }
            return;
        }
        String folderId = path[1];
        Map<String, JsonObject> content = resources.get(folderId);
        if (content == null) {
            send(exchange, 404, "{\"error\": \"no folder " + folderId + "\"}");
            return;
        }
        if (path.length == 2) {
            send(exchange, 200, withResources(folderId, account).toString());
        } else if (path.length == 3 && "POST".equals(method)) {
            JsonObject resource = JsonParser.parseString(body).getAsJsonObject();
            String id = new ObjectId().toHexString();
            resource.addProperty("id", id);
            JsonObject creator = new JsonObject();
            creator.addProperty("email", account);
            resource.add("creator", creator);
            content.put(id, resource);
            push("NEW", "RESOURCE", id, folderId);
            send(exchange, 201, resource.toString());
        } else {
            String id = path[3];
            JsonObject resource = content.get(id);
            if (resource == null) {
                send(exchange, 404, "{\"error\": \"no resource " + id + "\"}");
            } else if (path.length == 5 && "lock".equals(path[4])) {
                if ("DELETE".equals(method)) {
                    resource.remove("lockedBy");
                    resource.remove("lockedAt");
                } else {
                    JsonObject owner = new JsonObject();
                    owner.addProperty("email", account);
                    resource.add("lockedBy", owner);
                    resource.addProperty("lockedAt", Instant.now().getEpochSecond());
                }
                push("CHANGED", "RESOURCE", id, folderId);
                send(exchange, 200, resource.toString());
            } else if (path.length == 5 && "register".equals(path[4])) {
                push("CHANGED", "RESOURCE", id, folderId);
                send(exchange, 200, resource.toString());
            } else if ("PUT".equals(method)) {
                JsonObject changed = JsonParser.parseString(body).getAsJsonObject();
                changed.addProperty("id", id);
                changed.add("creator", resource.get("creator"));
                changed.addProperty("version", resource.has("version") ? resource.get("version").getAsLong() + 1 : 1);
                content.put(id, changed);
                push("CHANGED", "RESOURCE", id, folderId);
                send(exchange, 200, changed.toString());
            } else if ("DELETE".equals(method)) {
                content.remove(id);
                push("DELETED", "RESOURCE", id, folderId);
                send(exchange, 200, "{}");
            } else {
                send(exchange, 200, resource.toString());
            }
        }
    }

    /** The folder as the account sees it: its maker is its admin, everyone else an editor. */
    private JsonObject withResources(String folderId, String account) {
        JsonObject folder = folders.get(folderId).deepCopy();
        folder.addProperty("role", account.equals(folder.get("owner").getAsString()) ? "ADMIN" : "EDITOR");
        JsonArray list = new JsonArray();
        resources.get(folderId).values().forEach(list::add);
        folder.add("resources", list);
        return folder;
    }

    private void openChannel(HttpExchange exchange) throws IOException {
        if (exchange.getRequestHeaders().getFirst("X-Account") == null) {
            send(exchange, 401, "{}");
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/x-ndjson");
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        channels.add(out);
        write(out, message("CONNECTED", null, null, null));
    }

    private void push(String type, String objectType, String id, String folderId) {
        String line = message(type, objectType, id, folderId);
        channels.forEach(out -> write(out, line));
    }

    private static String message(String type, String objectType, String id, String folderId) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        if (objectType != null) {
            message.addProperty("objectType", objectType);
            message.addProperty("id", id);
        }
        if (folderId != null) {
            message.addProperty("folderId", folderId);
        }
        return message + "\n";
    }

    private void write(OutputStream out, String line) {
        try {
            out.write(line.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException e) {
            channels.remove(out);
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
