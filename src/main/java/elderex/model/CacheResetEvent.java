package elderex.model;

/**
 * The cached shared folders and resources are no longer valid (for example after signing out).
 */
public class CacheResetEvent {
}
