/*
 * Lets a listener override only the events it cares about; the default methods ignore all the
 * others.
 */
package elderex.model;

import t3.elderex.model.SharedFolder;

/**
 * Receives the team-sharing events; each method does nothing unless overridden.
 */
public interface EventHandler {
    default void onRefresh(RefreshEvent refreshEvent) {
    }

    default void onCacheReset(CacheResetEvent event) {
    }

    default void onFolderEvent(ResourceEvent resourceEvent) {
    }

    default void onResourceEvent(SharedFolder resourceEvent) {
    }
}
