package elderex.model;

/**
 * Everything shared may have changed (for example after reconnecting): caches reload.
 */
public class RefreshEvent {
}
