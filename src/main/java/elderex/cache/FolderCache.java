/*
 * Keeps shared folders in memory, keyed by the hex form of their ObjectId, with a second map from
 * a name-based UUID of the id bytes back to that hex key. A full reload from EldeRexApi happens
 * lazily once the cache has been marked outdated and the team-sharing feature is enabled.
 * FolderCacheListener refetches or drops single folders on events. Every insert and removal is
 * recorded on the notifier, and caching a folder also hands its resources to ResourceCache.
 */
package elderex.cache;

import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;

import app.resource.FolderContent;
import app.resource.SharedFolder;
import elderex.model.ApplicationLifecycle;
import elderex.model.EventHandler;
import elderex.model.EldeRexApi;
import t3.utils.EldeRexFeatures;

public enum FolderCache {
    INSTANCE;

    final Map cachedFolders = new LinkedHashMap();
    private final Map folderUUIDs = new LinkedHashMap();
    /**
     * Starts true, so nothing is loaded until setCacheOutdated clears it.
     */
    private boolean cacheIsCurrent = true;
    private final CacheUpdateNotifier cacheUpdateNotifier = new CacheUpdateNotifier();

    /**
     * Starts delivery of recorded changes and registers for refresh, reset and folder events.
     */
    public void setupEventHandler() {
        cacheUpdateNotifier.startFlushTimer();
        ApplicationLifecycle.INSTANCE.addEventHandler(createNotificationHandler());
    }

    private EventHandler createNotificationHandler() {
        return new FolderCacheListener(this);
    }

    public boolean isCacheCurrent() {
        return cacheIsCurrent;
    }

    public void setCacheOutdated() {
        cacheIsCurrent = false;
        // Holding the notifier lock keeps the flush task from splitting these DELETED records
        // across batches; the key set is copied because each removal changes cachedFolders.
        synchronized(cacheUpdateNotifier) {
            (new HashSet(cachedFolders.keySet())).forEach((folderId) -> removeFolderFromCache((String) folderId));
        }

    }

    final void refreshFolder(String folderId) {
        // The removal and the refetch are recorded under one notifier lock, so listeners get both
        // in the same batch; if the fetch returns nothing, the folder stays removed.
        synchronized(cacheUpdateNotifier) {
            removeFolderFromCache(folderId);
            fetchFolder(folderId);
        }

    }

    final void removeFolderFromCache(String folderId) {
        // The UUID is rebuilt from the hex id the same way putFolderIntoCache builds it, so the
        // matching entry is found.
        folderUUIDs.remove(UUID.nameUUIDFromBytes(new ObjectId(folderId).toByteArray()));
        cacheUpdateNotifier.recordChange((SharedFolder)cachedFolders.remove(folderId), CacheChangeType.DELETED);
    }

    public SharedFolder getSharedFolder(UUID folderUUID) {
        // An unknown UUID gives a null id, and the folder lookup then returns null.
        return this.getSharedFolder((String)folderUUIDs.get(folderUUID));
    }

    public SharedFolder getSharedFolder(String folderId) {
        // An outdated cache is reloaded in full before the lookup.
        if (!cacheIsCurrent) {
            getSharedFolders();
        }

        return (SharedFolder)cachedFolders.get(folderId);
    }

    private SharedFolder fetchFolder(String folderId) {
        FolderContent folderContent = EldeRexApi.fetchFolderContent(folderId);
        if (folderContent == null) {
            return null;
        } else {
            putFolderIntoCache(folderContent);
            return folderContent.folder;
        }
    }

    public List getSharedFolders() {
        // With the feature off, an outdated cache is not reloaded, and whatever remains is
        // returned.
        if (!cacheIsCurrent && EldeRexFeatures.TEAM_SHARING.isEnabled()) {
            cachedFolders.clear();
            folderUUIDs.clear();
            EldeRexApi.getSharedFolders().forEach(this::putFolderIntoCache);
            cacheIsCurrent = true;
        }

        // Returns a new list ordered by ObjectId, not in the cache's insertion order.
        return (List) cachedFolders.values().stream().sorted(Comparator.comparing(SharedFolder::getId)).collect(Collectors.toList());
    }

    private void putFolderIntoCache(FolderContent folderContent) {
        // Content without a folder is skipped, so its resources are not cached either.
        if (folderContent.folder != null) {
            ObjectId id = folderContent.folder.getId();
            folderUUIDs.put(UUID.nameUUIDFromBytes(id.toByteArray()), id.toHexString());
            cachedFolders.put(id.toHexString(), folderContent.folder);
            ResourceCache.INSTANCE.cacheResourcesFromFolder(folderContent);
            cacheUpdateNotifier.recordChange(folderContent.folder, CacheChangeType.CHANGED);
        }

    }

    public void addCacheUpdatedListener(CacheUpdateListener listener) {
        cacheUpdateNotifier.addCacheUpdatedListener(listener);
        // A new listener gets the current folders at once, as CHANGED entries on the caller's
        // thread, in addition to later timer batches.
        if (cacheIsCurrent) {
            Map initialState = new LinkedHashMap();
            ((Iterable)getSharedFolders()).forEach((sharedFolder) -> {
                initialState.put(sharedFolder, CacheChangeType.CHANGED);
            });
            listener.cacheItemsUpdated(initialState);
        }

    }

    public void removeCacheUpdatedListener(CacheUpdateListener listener) {
        cacheUpdateNotifier.removeCacheUpdatedListener(listener);
    }
}
