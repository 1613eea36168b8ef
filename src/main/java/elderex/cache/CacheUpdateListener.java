/*
 * Callback that receives one batch of cache items, each mapped to its CacheChangeType.
 */
package elderex.cache;

import java.util.Map;

@FunctionalInterface
public interface CacheUpdateListener {
    void cacheItemsUpdated(Map changes);
}
