/*
 * Collects cache changes in an insertion-ordered map keyed by item and hands them in batches to
 * every registered listener, every 500 ms from a daemon timer that startFlushTimer starts.
 * Recording one item twice keeps its first position but the last type: CHANGED for a, CHANGED for
 * b, then DELETED for a, flushes as {a=DELETED, b=CHANGED}.
 */
package elderex.cache;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

public class CacheUpdateNotifier {
    final Map pendingChanges = new LinkedHashMap();
    final List listeners = new CopyOnWriteArrayList();
    private final Timer timer = new Timer(true);

    public void addCacheUpdatedListener(CacheUpdateListener cacheUpdateListener) {
        listeners.add(cacheUpdateListener);
    }

    public void removeCacheUpdatedListener(CacheUpdateListener cacheUpdateListener) {
        listeners.remove(cacheUpdateListener);
    }

    public void recordChange(Object object, CacheChangeType type) {
        synchronized (this) {
            pendingChanges.put(object, type);
        }
    }

    public void startFlushTimer() {
        CacheFlushTask cacheFlushTask = new CacheFlushTask(this);
        timer.schedule(cacheFlushTask, 500L, 500L);
    }
}
