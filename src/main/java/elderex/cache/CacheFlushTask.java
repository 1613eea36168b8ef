package elderex.cache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimerTask;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

class CacheFlushTask extends TimerTask {
    final CacheUpdateNotifier notifier;

    CacheFlushTask(CacheUpdateNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void run() {
        Map pendingChanges;
        // Takes the pending changes out under the notifier's lock, so listeners iterate a copy and
        // a change recorded while they run waits for the next flush.
        synchronized (notifier) {
            pendingChanges = new LinkedHashMap(notifier.pendingChanges);
            notifier.pendingChanges.clear();
        }

        // Listeners are called only when at least one change is pending.
        if (!pendingChanges.isEmpty()) {
            notifier.listeners.forEach((Consumer<CacheUpdateListener>) (listener -> {
                try {
                    listener.cacheItemsUpdated(pendingChanges);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }));
        }
    }
}
