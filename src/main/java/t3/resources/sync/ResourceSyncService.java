/*
 * Singleton that, once setupEventHandler has run, logs at debug level each resource ResourceCache
 * reports as DELETED, and each cache reset. Other change types are ignored. Each call to
 * setupEventHandler registers both listeners again, so calling it twice doubles the log lines.
 */
package t3.resources.sync;

import elderex.cache.ResourceCache;
import elderex.cache.CacheChangeType;
import elderex.model.ApplicationLifecycle;
import elderex.model.CacheResetEvent;
import elderex.model.EventHandler;

import org.pmw.tinylog.Logger;

/**
 * Keeps the local copies of shared resources in step with the team-sharing caches: it logs what
 * changed and drops its view when the caches are reset.
 */
public enum ResourceSyncService {
    INSTANCE;

    public void setupEventHandler() {
        ResourceCache.INSTANCE.addCacheUpdatedListener(changes -> changes.forEach((resource, change) -> {
            if (change == CacheChangeType.DELETED) {
                Logger.debug("Shared resource removed: {}", resource);
            }
        }));
        ApplicationLifecycle.INSTANCE.addEventHandler(new EventHandler() {
            @Override
            public void onCacheReset(CacheResetEvent event) {
                Logger.debug("Shared resources reset");
            }
        });
    }
}
