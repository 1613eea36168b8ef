/*
 * Tests run against a local sharing server, and the order in start matters: the data directory and
 * feature flag are set first, then the server is started and a folder is created under the other
 * member's account, then the account is set, and the folder and resource caches register their
 * event handlers before the lifecycle starts. All tests share the static folder id and the
 * singleton caches. Changes arrive asynchronously, so the tests poll with waitFor instead of
 * asserting at once.
 */
package elderex.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.resource.ShareableResourceContainer;
import app.resource.SharedFolder;
import elderex.cache.CacheUpdateListener;
import elderex.cache.FolderCache;
import elderex.cache.ResourceCache;
import stubs.elderex.TeamSharingStandIn;
import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;
import t3.dataman.gui.resources.DocumentRecord;
import t3.dataman.gui.resources.LicenseAction;
import t3.dataman.gui.resources.ResourceItem;
import t3.dataman.gui.shared.query.SharedQueryRecord;
import t3.dataman.gui.target.TargetCollection;
import t3.utils.query.dialog.QueryDialogs;
import t3.utils.AppPaths;

/**
 * Team Sharing on its stand-in: the caches fill through the notification channel that
 * ApplicationLifecycle opens, a query saved into a shared folder is posted, and the changes of
 * other members arrive as notifications.
 */
class TeamSharingTest {

    static TeamSharingStandIn standIn;
    static String folderId;

    @BeforeAll
    static void start() throws Exception {
        // Points the data directory at a new temporary directory, so each run starts with no files
        // left from earlier runs.
        System.setProperty(AppPaths.DATA_DIR_PROPERTY, Files.createTempDirectory("sharing").toString());
        // The feature flag is a system property, and stop clears it.
        System.setProperty("nimbus.feature.TEAM_SHARING", "true");
        standIn = new TeamSharingStandIn(TeamSharingStandIn.API_PORT, TeamSharingStandIn.NOTIFICATION_PORT);
        standIn.start();
        // The folder is created by the other member, so the logged-in account only receives it
        // through a notification.
        folderId = standIn.createFolder("Team queries", "bob@example.org");
        // This is the account the caches and permission checks act for; the test later expects it
        // to be neither owner nor admin of the folder.
        AccountManager.INSTANCE.setAccountDetails(new AccountDetails("ann@example.org", "ann@example.org", "Ann", "Lee"));
        FolderCache.INSTANCE.setupEventHandler();
        ResourceCache.INSTANCE.setupEventHandler();
        ApplicationLifecycle.INSTANCE.start();
    }

    @AfterAll
    static void stop() {
        // The same EXPIRED notification that the first test shows emptying the folder cache, sent
        // before shutdown.
        JsonObject expired = new JsonObject();
        expired.addProperty("type", "EXPIRED");
        ApplicationLifecycle.INSTANCE.dispatch(expired);
        ApplicationLifecycle.INSTANCE.onApplicationShutdown();
        standIn.stop();
        System.clearProperty("nimbus.feature.TEAM_SHARING");
        AccountManager.INSTANCE.logUserOut();
    }

    @Test
    void sharedQueriesArePostedAndFollowTheNotifications() throws Exception {
        // The folder reaches the cache through the notification channel, not through this thread,
        // so it is polled for.
        waitFor(() -> FolderCache.INSTANCE.getSharedFolder(folderId) != null);
        SharedFolder folder = FolderCache.INSTANCE.getSharedFolder(folderId);
        // The record's id is used as the parent of the new query, which puts the query into the
        // shared folder.
        DocumentRecord record = LicenseAction.documentFor(folder);

        SharedQueryRecord query = new SharedQueryRecord("Late orders", new TargetCollection("shop", "orders"), "{late: true}", "", "", "", "");
        query.setParentId(record.getId());
        assertTrue(LicenseAction.moveToFolder(query, false));
        // Reads the folder back from the server as raw JSON, so the assertion checks what was
        // posted and not only the local cache.
        String posted = get("/folders/" + folderId);
        assertTrue(posted.contains("\"name\":\"Late orders\""), posted);
        List<ResourceItem> shared = LicenseAction.childrenOf(record);
        assertEquals(1, shared.size());
        assertEquals("{late: true}", ((SharedQueryRecord) shared.get(0)).getFilter());

        // the folder's admin locks it: ann, an editor, can't overwrite it until he unlocks it
        String resourceId = shared.get(0).getContainer().getId().toHexString();
        // Requests from send carry the other member's account, so the lock is set by that member
        // and comes back here as a notification.
        send("POST", "/folders/" + folderId + "/resources/" + resourceId + "/lock");
        waitFor(() -> locked(resourceId, true));
        assertFalse(QueryDialogs.isOverwritable(ResourceCache.INSTANCE.getResource(resourceId)));
        // A null second argument is passed; the result must be false for the logged-in account
        // while the lock is held.
        assertFalse(QueryDialogs.isOwnerOrAdmin(ResourceCache.INSTANCE.getResource(resourceId), null, AccountManager.INSTANCE.getAccountDetails()));
        send("DELETE", "/folders/" + folderId + "/resources/" + resourceId + "/lock");
        waitFor(() -> locked(resourceId, false));
        assertTrue(QueryDialogs.isOverwritable(ResourceCache.INSTANCE.getResource(resourceId)));

        // another member deletes it: the DELETED notification takes it out of the folder
        send("DELETE", "/folders/" + folderId + "/resources/" + resourceId);
        // The cache entry disappears only after the DELETED notification has been handled.
        waitFor(() -> ResourceCache.INSTANCE.getResource(resourceId) == null);
        assertTrue(LicenseAction.childrenOf(record).isEmpty());

        // a folder made by another member arrives as a NEW folder
        String other = standIn.createFolder("Reports", "bob@example.org");
        waitFor(() -> FolderCache.INSTANCE.getSharedFolder(other) != null);
        JsonObject reset = new JsonObject();
        reset.addProperty("type", "EXPIRED");
        ApplicationLifecycle.INSTANCE.dispatch(reset);
        // No waitFor is used here, so dispatch must have cleared the folder from the cache before
        // it returns.
        assertNull(FolderCache.INSTANCE.getSharedFolder(other));
    }

    @Test
    void aResourceOfATypeThisBuildDoesNotKnowIsReadWithoutContent() {
        // Content is present in the JSON, but the unrecognised type means getContent must come
        // back null while the name is still read.
        JsonObject json = JsonParser.parseString("{\"metadata\": {\"name\": \"Notes\", \"type\": \"notebook\"}, \"content\": \"e30=\"}").getAsJsonObject();
        ShareableResourceContainer container = ShareableResourceContainer.fromJson(folderId, json);
        assertEquals("Notes", container.getName());
        assertNull(container.getContent());
    }

    @Test
    void aResourceCachedAgainWhileListenersRunIsDeliveredAgain() throws Exception {
        ShareableResourceContainer notes = ShareableResourceContainer.fromJson("elsewhere", JsonParser.parseString("{\"id\": \"" + new ObjectId() + "\", \"metadata\": {\"name\": \"Notes\", \"type\": \"notebook\"}}").getAsJsonObject());
        AtomicInteger delivered = new AtomicInteger();
        CacheUpdateListener listener = changes -> {
            // Only the first delivery caches the resource again, from inside the listener; without
            // the count check each delivery would trigger another one.
            if (changes.containsKey(notes) && delivered.incrementAndGet() == 1) {
                ResourceCache.INSTANCE.cacheResource(notes);
            }
        };
        ResourceCache.INSTANCE.addCacheUpdatedListener(listener);
        ResourceCache.INSTANCE.cacheResource(notes);
        try {
            // Two deliveries mean the second cacheResource, made while listeners were running, was
            // not lost.
            waitFor(() -> delivered.get() == 2);
        } finally {
            // Removes the listener and the resource so the other tests, which share the cache, see
            // neither.
            ResourceCache.INSTANCE.removeCacheUpdatedListener(listener);
            ResourceCache.INSTANCE.removeResourceFromCache(notes.getId().toHexString());
        }
    }

    /** The cached resource (missing while a CHANGED refetches it) has a lock, or not. */
    static boolean locked(String resourceId, boolean locked) {
        var resource = ResourceCache.INSTANCE.getResource(resourceId);
        // Returns false while the resource is missing, so waitFor keeps polling until the
        // refetched entry shows the expected lock state.
        return resource != null && (resource.getLockedBy() != null) == locked;
    }

    static String get(String path) throws Exception {
        return send("GET", path);
    }

    static String send(String method, String path) throws Exception {
        // Every request goes to the server's API port under the TSObjects/v1 prefix with no body,
        // whatever the method.
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + TeamSharingStandIn.API_PORT + "/TSObjects/v1" + path))
                .header(EldeRexApi.ACCOUNT_HEADER, "bob@example.org").method(method, HttpRequest.BodyPublishers.noBody()).build();
        // The body is returned whatever the status code, so callers only see failures in what the
        // body contains.
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives each condition ten seconds; it is checked every 20 ms, and the assertion fails
        // with "timed out" once the deadline passes.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(20);
        }
    }
}
