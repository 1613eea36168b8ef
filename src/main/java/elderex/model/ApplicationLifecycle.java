package elderex.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import t3.utils.EldeRexFeatures;

/**
 * The team-sharing side of the application's life: the event handlers registered at startup hear
 * a refresh once team sharing starts, so the caches load the shared folders. Without team
 * sharing nothing starts.
 */
public enum ApplicationLifecycle {
    INSTANCE;

    private final List<EventHandler> handlers = new CopyOnWriteArrayList<>();

    public void addEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public void start() {
        if (EldeRexFeatures.TEAM_SHARING.isEnabled()) {
            RefreshEvent refresh = new RefreshEvent();
            handlers.forEach(handler -> handler.onRefresh(refresh));
        }
    }

    public void onApplicationShutdown() {
        handlers.clear();
    }
}
