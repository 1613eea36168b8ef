/*
 * Lists, for each shared folder that FolderCache holds, the cached resources of one ResourceType,
 * and writes changes back through EldeRexApi. After each successful call it brings ResourceCache
 * and the folder's id list into line. getEntries is rebuilt from the caches on every call, so
 * findById always reads the current cache state. The three write methods report success per batch
 * and do not throw on a failed item.
 */
package t3.resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.resource.Resource2;
import app.resource.ResourceType;
import app.resource.ShareableResourceContainer;
import app.resource.SharedFolder;
import elderex.cache.FolderCache;
import elderex.cache.ResourceCache;
import elderex.model.EldeRexApi;

/**
 * The resources of one type that lie in Team Sharing folders, read from the folder and resource
 * caches and changed through the Team Sharing API.
 */
public class BookmarkStore {

    /**
     * Only resources whose type is identical to this one are listed by getEntries.
     */
    private final ResourceType type;

    public BookmarkStore(ResourceType type) {
        this.type = type;
    }

    /** Each shared folder with its cached resources of this type. */
    public Map<SharedFolder, List<ShareableResourceContainer>> getEntries() {
        // LinkedHashMap keeps the folders in the order FolderCache returns them; a folder with no
        // matching resources still appears, with an empty list.
        Map<SharedFolder, List<ShareableResourceContainer>> entries = new LinkedHashMap<>();
        for (Object o : FolderCache.INSTANCE.getSharedFolders()) {
            SharedFolder folder = (SharedFolder) o;
            List<ShareableResourceContainer> resources = new ArrayList<>();
            for (String id : folder.getResourceIds()) {
                // An id the cache does not know yields null and is skipped, as is a resource of
                // another type.
                ShareableResourceContainer resource = ResourceCache.INSTANCE.getResource(id);
                if (resource != null && resource.getResourceType() == type) {
                    if (resource.getResource().getKind() == null) {
                        // A resource with no kind is tagged DOCUMENTS in place, so this read
                        // changes the cached object itself.
                        resource.getResource().setKind(ResourceKind.DOCUMENTS);
                    }
                    resources.add(resource);
                }
            }
            entries.put(folder, resources);
        }
        return entries;
    }

    public ShareableResourceContainer findById(String id) {
        // Rebuilds all entries and returns the first resource whose primary id text equals id, or
        // null. Because Objects.equals is used, a null id matches only a resource whose primary id
        // text is also null.
        return getEntries().values().stream().flatMap(Collection::stream)
                .filter(x -> Objects.equals(id, x.getResource().getPrimaryIdText()))
                .findFirst().orElse(null);
    }

    /** Posts each item to the folder; true when all were stored. */
    public boolean addAll(SharedFolder folder, List<? extends Resource2> items) {
        // A null from saveResource marks that item as failed; the loop carries on with the rest,
        // so some items can be stored while the result is false.
        boolean all = true;
        for (Resource2 item : items) {
            // The item's container is posted, not the Resource2 itself, addressed by the folder's
            // hex id.
            ShareableResourceContainer stored = EldeRexApi.saveResource(folder.getId().toHexString(), item.getContainer());
            if (stored == null) {
                all = false;
                continue;
            }
            ResourceCache.INSTANCE.cacheResource(stored);
            // The channel's NEW may have listed it already.
            folder.modifyResourceIds(ids -> {
                if (!ids.contains(stored.getId().toHexString())) {
                    ids.add(stored.getId().toHexString());
                }
            });
        }
        return all;
    }

    /** Replaces the stored resources by the given containers of the same ids. */
    public boolean replaceIn(SharedFolder folder, List<ShareableResourceContainer> resources) {
        boolean all = true;
        for (ShareableResourceContainer resource : resources) {
            // Only the cache entry is refreshed with what the call returned; the folder's id list
            // is left as it is, since no resource joins or leaves the folder.
            ShareableResourceContainer stored = EldeRexApi.saveResource(folder.getId().toHexString(), resource);
            if (stored == null) {
                all = false;
            } else {
                ResourceCache.INSTANCE.cacheResource(stored);
            }
        }
        return all;
    }

    /** Deletes the resources from the folder; true when any was deleted. */
    public boolean removeFrom(SharedFolder folder, List<ShareableResourceContainer> resources) {
        // Unlike addAll and replaceIn, this is true when at least one delete succeeded; false
        // means none was removed, which includes an empty list.
        boolean any = false;
        for (ShareableResourceContainer resource : resources) {
            // Resources without an id are skipped. The cache and the folder's id list change only
            // after deleteResource returns true.
            if (resource.getId() != null && EldeRexApi.deleteResource(folder.getId().toHexString(), resource.getId().toHexString())) {
                ResourceCache.INSTANCE.removeResourceFromCache(resource.getId().toHexString());
                folder.modifyResourceIds(ids -> ids.remove(resource.getId().toHexString()));
                any = true;
            }
        }
        return any;
    }
}
