/*
 * Holds the database name or URL unchanged; it is neither checked nor resolved here.
 */
package t3.capture.db.connection.factory;

/**
 * Names one history database: a name in the history folder, or a JDBC URL.
 */
public final class CollectionRef {
    private final String url;

    public CollectionRef(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
