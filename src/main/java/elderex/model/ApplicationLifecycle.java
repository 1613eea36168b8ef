/*
 * start opens one long-lived HTTP stream, and a daemon thread reads it one JSON object per
 * non-blank line, calling every registered handler for each event. The only state shared across
 * threads is channel. start opens a stream only while channel is null, the reader clears it when
 * its own stream ends, and onApplicationShutdown clears and closes it to end the reader's blocking
 * read. Handlers must be added before events arrive, since none are replayed.
 */
package elderex.model;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.pmw.tinylog.Logger;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import t3.common.account.AccountManager;
import t3.utils.EldeRexFeatures;
import t3.utils.NamedThread;
import t3.utils.json.GsonProvider;
import t3.utils.json.JsonHelper;

/**
 * The team-sharing side of the application's life: it owns the notification channel (a stream of
 * JSON lines from EldeRexConfig's notification url, read as the signed-in account) and hands its
 * events to the handlers registered at startup. CONNECTED brings a refresh, so the caches load
 * the shared folders; EXPIRED a cache reset; NEW, CHANGED and DELETED a folder or resource event.
 * Without team sharing nothing starts.
 */
public enum ApplicationLifecycle {
    INSTANCE;

    private final List<EventHandler> handlers = new CopyOnWriteArrayList<>();
    /**
     * volatile because start, the reader thread and shutdown all use it; each works on a local
     * copy.
     */
    private volatile InputStream channel;

    public void addEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public void start() {
        String account = AccountManager.INSTANCE.getCurrentUserEmail();
        // Does nothing without the feature, without a signed-in account, or while a channel is
        // already open.
        if (EldeRexFeatures.TEAM_SHARING.isEnabled() && account != null && channel == null) {
            HttpRequest request = HttpRequest.newBuilder(URI.create(EldeRexConfig.INSTANCE.getEldeRexNotificationUrl() + "/notifications"))
                    .header(EldeRexApi.ACCOUNT_HEADER, account).build();
            try {
                // send blocks until the response headers arrive, and the body is then read on the
                // reader thread. Any failure is logged and start simply returns.
                channel = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofInputStream()).body();
            } catch (Exception e) {
                Logger.warn("Team Sharing notifications: " + e);
                return;
            }
            // The thread gets this exact stream so it can later tell whether the field still holds
            // it.
            InputStream in = channel;
            Thread reader = new NamedThread(() -> read(in), "ApplicationLifecycle::notifications");
            // Daemon, so a stream that never ends does not keep the JVM alive.
            reader.setDaemon(true);
            reader.start();
        }
    }

    private void read(InputStream in) {
        try (BufferedReader lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line = lines.readLine(); line != null; line = lines.readLine()) {
                if (!line.isBlank()) {
                    // A line that is not a JSON object throws, which ends the loop and closes the
                    // stream.
                    dispatch(JsonParser.parseString(line).getAsJsonObject());
                }
            }
        } catch (Exception e) {
            Logger.info("Team Sharing notifications closed: " + e);
        } finally {
            // Clears the field only while it still holds this stream, so a channel opened by a
            // later start is kept.
            if (channel == in) {
                channel = null;
            }
        }
    }

    void dispatch(JsonObject message) {
        ChangeEventData data = GsonProvider.getGson().fromJson(message, ChangeEventData.class);
        if (data.type == null) {
            return;
        }
        switch (data.type) {
            case CONNECTED -> handlers.forEach(handler -> handler.onRefresh(new RefreshEvent()));
            case EXPIRED -> handlers.forEach(handler -> handler.onCacheReset(new CacheResetEvent()));
            case NEW, CHANGED, DELETED -> {
                if (data.objectType == ObjectType.FOLDER) {
                    handlers.forEach(handler -> handler.onFolderEvent(new ResourceEvent(data)));
                } else {
                    // The folder id is read from the raw JSON as an extra top-level member and
                    // passed as null when absent.
                    JsonElement folderId = JsonHelper.getMember(message, "folderId");
                    handlers.forEach(handler -> handler.onResourceEvent(new t3.elderex.model.SharedFolder(data, folderId == null ? null : folderId.getAsString())));
                }
            }
            default -> {
            }
        }
    }

    public void onApplicationShutdown() {
        InputStream in = channel;
        // Cleared before the close, so the reader's finally sees another value and leaves the
        // field alone, and a later start can open again.
        channel = null;
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
                Logger.info("Team Sharing notifications: " + e);
            }
        }
        // Handlers are dropped too, so any event still dispatched reaches no one.
        handlers.clear();
    }
}
