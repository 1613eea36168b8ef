/*
 * Applies application events to ResourceCache and to the resource id lists of folders held by
 * FolderCache. A reset empties the resource cache, a deleted folder takes its resources with it,
 * and resource events add, refetch or remove single entries.
 */
package elderex.cache;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import app.resource.ShareableResourceContainer;
import elderex.model.CacheResetEvent;
import elderex.model.EventHandler;
import elderex.model.NotificationType;
import elderex.model.ResourceEvent;
import t3.elderex.model.SharedFolder;

class ResourceCacheListener implements EventHandler {
    final ResourceCache resourceCache;

    ResourceCacheListener(ResourceCache resourceCache) {
        this.resourceCache = resourceCache;
    }

    @Override
    public void onCacheReset(CacheResetEvent event) {
        // The keys are copied before removing, so the map is not changed during its own iteration.
        synchronized(resourceCache.cachedResources) {
            new HashSet(resourceCache.cachedResources.keySet()).forEach(resourceId -> resourceCache.removeResourceFromCache((String) resourceId));
        }
    }

    @Override
    public void onFolderEvent(ResourceEvent resourceEvent) {
        if (resourceEvent.getType() == NotificationType.DELETED) {
            // Matching ids are collected into a list first and then removed, because removing
            // while streaming the entries would change the map under the stream.
            synchronized(resourceCache.cachedResources) {
                (((Map<String, ShareableResourceContainer>) resourceCache.cachedResources).entrySet().stream().filter((entry) -> {
                    return entry.getValue().getFolderId().equals(resourceEvent.getFolderId());
                }).map(Map.Entry::getKey).toList()).forEach(resourceId -> {
                    resourceCache.removeResourceFromCache(resourceId);
                });
            }
        }

    }

    @Override
    public void onResourceEvent(SharedFolder folderEvent) {
        // Events for folders not held by FolderCache are ignored; this lookup can trigger a full
        // folder reload if that cache is outdated.
        app.resource.SharedFolder folder = FolderCache.INSTANCE.getSharedFolder(folderEvent.getFolderId());
        if (folder != null) {
            if (folderEvent.getType() == NotificationType.NEW) {
                // The contains check keeps a repeated NEW event from adding the id twice, and
                // content is fetched only if the resource is not cached yet.
                folder.modifyResourceIds((Consumer<List>) list -> {
                    if (!list.contains(folderEvent.getResourceId())) {
                        list.add(folderEvent.getResourceId());
                    }

                });
                if (resourceCache.getResource(folderEvent.getResourceId()) == null) {
                    resourceCache.ensureResourceContentIsCached(folderEvent.getFolderId(), folderEvent.getResourceId());
                }
            } else if (folderEvent.getType() == NotificationType.CHANGED) {
                resourceCache.refreshResource(folderEvent.getFolderId(), folderEvent.getResourceId());
            } else if (folderEvent.getType() == NotificationType.DELETED) {
                folder.modifyResourceIds((Consumer<List>) list -> {
                    list.remove(folderEvent.getResourceId());
                });
                resourceCache.removeResourceFromCache(folderEvent.getResourceId());
            }

        }
    }

}
