/*
 * Remembers the order of shared resources in the tree as an index per primary id and persists it
 * to a settings file. Positions live in two maps: one mirrors what was last read from or written
 * to the file, and one holds the current session and is seeded lazily from the first. Setting a
 * list's order updates the session map, tells listeners and wakes a background thread that writes
 * the file only when some position changed. Deleted resources are dropped from the session map
 * once setupEventHandler has been called.
 */
package app.resource;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import t3.resource.base.StoredResource;
import elderex.cache.CacheChangeType;
import elderex.cache.ResourceCache;
import t3.utils.AppPaths;
import t3.utils.NamedThread;
import t3.utils.SettingsStore;

public enum ResourcePositionCache {
    INSTANCE;

    private static final int FILE_VERSION = 1;
    private static final String VERSION_KEY = "VERSION";
    private static final String RESOURCES_KEY = "RESOURCES";
    private static final String FILE_NAME = "resources-position.settings";

    /**
     * Set only after a file containing the resources key was read, so a missing or empty file is
     * tried again on the next lookup.
     */
    private boolean resourcesFileLoaded = false;
    /**
     * True while the file matches the session map; any changed position clears it and each save
     * sets it again.
     */
    private boolean resourcesPositionFileUpdated = true;

    /**
     * Session positions keyed by primary id text; this map is also the monitor the saver thread
     * waits on.
     */
    final Map resourcesPositionSettings = Collections.synchronizedMap(new HashMap());
    final Map resourcesFilePositionSettings = Collections.synchronizedMap(new HashMap());
    final Set positionCacheUpdateListeners = new HashSet();

    {
        // saves the settings each time a save is triggered
        new NamedThread(() -> {
            while (true) {
                try {
                    synchronized (resourcesPositionSettings) {
                        resourcesPositionSettings.wait();
                    }
                    saveSharedResourcesSettings();
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
            }
        }, "ShareableResourcePositionCache::saveSharedResourcesSettings").start();
    }

    public void setupEventHandler() {
        // Only deletions matter here; other change types leave positions alone.
        ResourceCache.INSTANCE.addCacheUpdatedListener(list -> list.forEach((r, t) -> {
            if (t == CacheChangeType.DELETED) {
                removeResourcePositionFromCache(getResourcePositionId((StoredResource) r));
            }
        }));
    }

    private static String getResourcePositionId(StoredResource resource) {
        if (resource == null) {
            return null;
        }
        var metadata = resource.getMetadata();
        if (metadata != null) {
            return metadata.getPrimaryIdText();
        }
        return null;
    }

    private int getResourcePositionOnTree(StoredResource resource) {
        return getResourcePositionOnTree(getResourcePositionId(resource));
    }

    /**
     * A null id sorts at 0. The first lookup of an id copies its file position, or 0, into the
     * session map, so later reads return that same value.
     */
    private int getResourcePositionOnTree(String resourceId) {
        if (resourceId == null) {
            return 0;
        }
        loadSharedResourcesSettings();
        if (!resourcesPositionSettings.containsKey(resourceId)) {
            resourcesPositionSettings.put(resourceId, (Integer) resourcesFilePositionSettings.getOrDefault(resourceId, 0));
        }
        return (Integer) resourcesPositionSettings.get(resourceId);
    }

    /**
     * Nulls and non-container entries are dropped before positions are assigned, so they do not
     * use up an index.
     */
    public void setResourcesPositionOnTree(Collection resources) {
        setResourcesPositionOnTree(resources.stream()
                .filter(Objects::nonNull)
                .filter(ShareableResourceContainer.class::isInstance)
                .map(ShareableResourceContainer.class::cast)
                .toList());
    }

    public void setResourcesPositionOnTree(List list) {
        AtomicInteger counter = new AtomicInteger(0);
        // Positions follow list order from 0: for [b, a], b gets 0 and a gets 1.
        list.forEach((Consumer<ShareableResourceContainer>) sr -> setResourcePositionOnTree(sr, counter.getAndIncrement()));
        positionCacheUpdateListeners.forEach((lstn) -> ((Consumer) lstn).accept(list));
        triggerSaveSharedResourcesSettings();
    }

    private void setResourcePositionOnTree(StoredResource resource, int position) {
        String key = getResourcePositionId(resource);
        if (key == null) {
            return;
        }

        // Reading first also seeds the key from the file, so the comparison works even on first
        // use. Example: stored b=1 and new position 0, so the flag turns false and the next save
        // writes.
        boolean unchanged = getResourcePositionOnTree(key) == position;
        synchronized (resourcesPositionSettings) {
            resourcesPositionFileUpdated &= unchanged;
            resourcesPositionSettings.put(key, position);
        }
    }

    private void loadSharedResourcesSettings() {
        // Locked on the file map, the same lock saving takes first, so a load never interleaves
        // with a write.
        synchronized (resourcesFilePositionSettings) {
            if (resourcesFileLoaded) {
                return;
            }

            Map data = SettingsStore.getInstance().read(getResourcesFile());
            if (data == null || !data.containsKey(RESOURCES_KEY)) {
                return;
            }

            Object resources = data.get(RESOURCES_KEY);
            if (resources instanceof Map) {
                ((Map) resources).forEach((k,v) -> {
                    Integer position = (Integer) v;
                    resourcesFilePositionSettings.put((String) k, position);
                });
            }

            resourcesFileLoaded = true;
        }
    }

    private void saveSharedResourcesSettings() {
        synchronized (resourcesFilePositionSettings) {
            Map snapshot;
            synchronized (resourcesPositionSettings) {
                // Nothing is written when no position changed or there is nothing to store.
                if (resourcesPositionFileUpdated || resourcesPositionSettings.isEmpty()) {
                    return;
                }
                // Copied under the lock so the file write below runs without holding the session
                // map, and new positions can still be set meanwhile.
                snapshot = new HashMap(resourcesPositionSettings);
                resourcesPositionFileUpdated = true;
            }
            Map newSettings = new HashMap();
            newSettings.put(VERSION_KEY, FILE_VERSION);
            newSettings.put(RESOURCES_KEY, snapshot);
            SettingsStore.getInstance().write(getResourcesFile(), newSettings);
            // After writing, the file snapshot is replaced by the positions just written.
            resourcesFilePositionSettings.clear();
            resourcesFilePositionSettings.putAll(snapshot);
        }
    }

    private void triggerSaveSharedResourcesSettings() {
        synchronized (resourcesPositionSettings) {
            resourcesPositionSettings.notify();
        }
    }

    public void removeResourcePositionFromCache(String resId) {
        if (resId == null) {
            return;
        }
        // Only the session entry goes; the file snapshot keeps its value, which a later lookup of
        // the same id copies back in.
        resourcesPositionSettings.remove(resId);
    }

    public void removeResourcePositionFromCache(ShareableResourceContainer resource) {
        if (resource == null) {
            return;
        }
        removeResourcePositionFromCache(getResourcePositionId(resource));
    }

    public Comparator<StoredResource> getComparator() {
        // Resources without an id compare as position 0.
        return Comparator.comparing((StoredResource resource) -> getResourcePositionOnTree(resource));
    }

    private Path getResourcesFile() {
        return AppPaths.resolve(FILE_NAME);
    }

    public void addCacheUpdatedListener(Consumer listener) {
        positionCacheUpdateListeners.add(listener);
    }

    public void removeCacheUpdatedListener(Consumer listener) {
        positionCacheUpdateListeners.remove(listener);
    }
}
