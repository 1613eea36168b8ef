/*
 * Turns application events into FolderCache updates. A refresh marks the cache outdated and
 * reloads it, a cache reset drops every folder, and folder events refetch or remove one folder.
 */
package elderex.cache;

import java.util.HashSet;

import elderex.model.CacheResetEvent;
import elderex.model.EventHandler;
import elderex.model.RefreshEvent;
import elderex.model.ResourceEvent;

class FolderCacheListener implements EventHandler {
    final FolderCache folderCache;

    FolderCacheListener(FolderCache folderCache) {
        this.folderCache = folderCache;
    }

    @Override
    public void onRefresh(RefreshEvent refreshEvent) {
        folderCache.setCacheOutdated();
        folderCache.getSharedFolders();
    }

    @Override
    public void onCacheReset(CacheResetEvent event) {
        (new HashSet(folderCache.cachedFolders.keySet())).forEach(folderId -> {
            folderCache.removeFolderFromCache((String) folderId);
        });
    }

    @Override
    public void onFolderEvent(ResourceEvent resourceEvent) {
        switch (resourceEvent.getType()) {
            case NEW, CHANGED -> folderCache.refreshFolder(resourceEvent.getFolderId());
            case DELETED -> folderCache.removeFolderFromCache(resourceEvent.getFolderId());
        }
    }

}
