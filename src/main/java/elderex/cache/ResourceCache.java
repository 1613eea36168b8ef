/*
 * Holds shared resources in a synchronized map keyed by the hex form of their ObjectId and loads
 * missing content from EldeRexApi on demand. Resources arrive in bulk from FolderCache when a
 * folder is cached, or one at a time through the fetch paths here. ResourceCacheListener drops or
 * refreshes them. Every put and removal is recorded on the notifier, whose timer delivers batches
 * once setupEventHandler has started it.
 */
package elderex.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.apache.commons.lang3.tuple.Pair;

import app.resource.FolderContent;
import app.resource.ResourceType;
import app.resource.ShareableResourceContainer;
import app.resource.SharedFolder;
import t3.resource.base.StoredResource;
import elderex.model.ApplicationLifecycle;
import elderex.model.EventHandler;
import elderex.model.EldeRexApi;

public enum ResourceCache {
    INSTANCE;

    final Map cachedResources = Collections.synchronizedMap(new HashMap());
    private final CacheUpdateNotifier cacheUpdateNotifier = new CacheUpdateNotifier();
    /**
     * Maps a (folder id, resource id) pair to the lock object shared by callers currently loading
     * that resource.
     */
    private final Map pendingGetResourceCalls = Collections.synchronizedMap(new HashMap());

    public void setupEventHandler() {
        cacheUpdateNotifier.startFlushTimer();
        ApplicationLifecycle.INSTANCE.addEventHandler(this.createNotificationHandler());
    }

    private EventHandler createNotificationHandler() {
        return new ResourceCacheListener(this);
    }

    /**
     * Returns a container with loaded content, preferring the cached copy and falling back to a
     * fetch by folder and resource id. Any other kind of resource, or one absent from the cache,
     * gives null; a container with content but no folder id is returned as passed.
     */
    public ShareableResourceContainer ensureResourceContentIsCached(StoredResource storedResource) {
        if (!(storedResource instanceof ShareableResourceContainer)) {
            return null;
        } else {
            ShareableResourceContainer shareableResourceContainer = (ShareableResourceContainer)storedResource;
            ShareableResourceContainer updatedShareableResourceContainer;
            if ((shareableResourceContainer).getFolderId() == null && shareableResourceContainer.getContent() != null) {
                updatedShareableResourceContainer = shareableResourceContainer;
            } else {
                // Concurrent callers for the same folder/resource pair share one lock object
                Pair key = Pair.of((shareableResourceContainer).getFolderId(), (shareableResourceContainer).getId().toHexString());
                Object lock = new Object();
                // The first caller for a key registers a fresh lock and later callers take it, so
                // concurrent loads of one resource run one after another, and the later ones find
                // the content already cached.
                synchronized(pendingGetResourceCalls) {
                    if (pendingGetResourceCalls.containsKey(key)) {
                        lock = pendingGetResourceCalls.get(key);
                    } else {
                        pendingGetResourceCalls.put(key, lock);
                    }
                }

                try {
                    synchronized(lock) {
                        ShareableResourceContainer cachedResource = this.getResource(shareableResourceContainer.getId().toHexString());
                        if (cachedResource == null) {
                            return null;
                        } else if (cachedResource.getContent() != null) {
                            updatedShareableResourceContainer = cachedResource;
                        } else if (cachedResource.getFolderId() == null) {
                            // Without a folder id, there is nothing to fetch by.
                            return null;
                        } else {
                            updatedShareableResourceContainer = this.ensureResourceContentIsCached(cachedResource.getFolderId(), (cachedResource).getId().toHexString());
                        }
                    }
                } finally {
                    // The key is dropped whatever the outcome, so a failed load leaves no lock
                    // entry behind.
                    synchronized(pendingGetResourceCalls) {
                        pendingGetResourceCalls.remove(key);
                    }
                }
            }

            return updatedShareableResourceContainer;
        }
    }

    /**
     * Returns the cached resource when its content is present; otherwise it fetches, caches a
     * non-null result and returns what the fetch gave, which may be null.
     */
    final ShareableResourceContainer ensureResourceContentIsCached(String folderId, String resourceId) {
        ShareableResourceContainer cachedResource = this.getResource(resourceId);
        if (cachedResource != null && cachedResource.getContent() != null) {
            return cachedResource;
        } else {
            ShareableResourceContainer fetchedResource = EldeRexApi.fetchResource(folderId, resourceId);
            if (fetchedResource != null) {
                this.cacheResource(fetchedResource);
            }

            return fetchedResource;
        }
    }

    public ShareableResourceContainer refreshResource(String folderId, String resourceId) {
        // Holding the notifier lock keeps the DELETED and CHANGED records of one refresh in the
        // same flush batch.
        synchronized(cacheUpdateNotifier) {
            removeResourceFromCache(resourceId);
            return ensureResourceContentIsCached(folderId, resourceId);
        }
    }

    /**
     * Ids the folder lists but the cache lacks look up as null, and the single-argument overload
     * then returns null without fetching.
     */
    public void ensureResourceContentsAreCached(SharedFolder sharedFolder, ResourceType resourceType) {
        if (sharedFolder == null) {
            return;
        } else {
            (sharedFolder.getResourceIds()).forEach(resourceId -> {
                this.ensureResourceContentIsCached((ShareableResourceContainer)cachedResources.get(resourceId));
            });
        }
    }

    public void removeResourceFromCache(String resourceId) {
        cacheUpdateNotifier.recordChange((ShareableResourceContainer)cachedResources.remove(resourceId), CacheChangeType.DELETED);
    }

    /**
     * Synchronized on the enum instance, so resources from two folders are not added at the same
     * time.
     */
    public synchronized void cacheResourcesFromFolder(FolderContent folderContent) {
        folderContent.resources.forEach((Consumer<ShareableResourceContainer>) this::cacheResource);
    }

    public void cacheResource(ShareableResourceContainer resource) {
        cachedResources.put(resource.getId().toHexString(), resource);
        cacheUpdateNotifier.recordChange(resource, CacheChangeType.CHANGED);
    }

    public ShareableResourceContainer getResource(String resourceId) {
        return (ShareableResourceContainer)cachedResources.get(resourceId);
    }

    public void addCacheUpdatedListener(CacheUpdateListener listener) {
        // Initial state is sent only when FolderCache reports itself current; the snapshot is
        // taken under the map's own lock, which iterating a synchronized map's views requires.
        cacheUpdateNotifier.addCacheUpdatedListener(listener);
        if (FolderCache.INSTANCE.isCacheCurrent()) {
            Map initialState = new LinkedHashMap();
            synchronized(cachedResources) {
                ((Iterable)cachedResources.values()).forEach((shareableResourceContainer) -> {
                    initialState.put(shareableResourceContainer, CacheChangeType.CHANGED);
                });
            }
            listener.cacheItemsUpdated(initialState);
        }

    }

    public void removeCacheUpdatedListener(CacheUpdateListener listener) {
        cacheUpdateNotifier.removeCacheUpdatedListener(listener);
    }

}
