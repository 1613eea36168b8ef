/*
 * Immutable COLLECTIONS row as CollectionRegistry.lookup returns it; the two ids are what the
 * stores take as their id argument.
 */
package t3.capture.db.model;

/**
 * A captured collection in the registry: its hashed name and the ids its documents and entries
 * are kept under.
 */
public final class CollectionInfo {
    /**
     * The hash the row was looked up by, not a readable collection name.
     */
    private final String key;
    private final String documentId;
    private final String entryId;

    public CollectionInfo(String key, String documentId, String entryId) {
        this.key = key;
        this.documentId = documentId;
        this.entryId = entryId;
    }

    public String getKey() {
        return key;
    }

    public String getDocumentId() {
        return documentId;
    }

    public String getEntryId() {
        return entryId;
    }
}
