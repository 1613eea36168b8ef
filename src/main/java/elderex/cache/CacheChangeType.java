/*
 * Kind of change a cache reports for an item: updated or removed.
 */
package elderex.cache;

public enum CacheChangeType {
    CHANGED,
    DELETED
}
