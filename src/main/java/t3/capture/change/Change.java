/*
 * Holds a change's id and the token it touched; parse builds a change from an id alone and leaves
 * the token null.
 */
package t3.capture.change;

/**
 * The change a captured entry belongs to: its id and the token (the document path) it touched.
 */
public final class Change {
    private final String id;
    private final String token;

    public Change(String id, String token) {
        this.id = id;
        this.token = token;
    }

    /** The change of the id, as stored (the token is kept apart). */
    public static Change parse(String id) {
        // Callers of getToken must expect null for a change made here.
        return new Change(id, null);
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }
}
