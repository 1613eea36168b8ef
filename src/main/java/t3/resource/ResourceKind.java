/*
 * Tag that BookmarkStore.getEntries sets to DOCUMENTS on any resource that has no kind.
 */
package t3.resource;

/**
 * Which of the five resource trees (My resources, teams, shared with me, favourites, recent) a
 * stored resource belongs to.
 */
public enum ResourceKind {
    DOCUMENTS, TEAMS, SHARED, FAVORITES, RECENT
}
