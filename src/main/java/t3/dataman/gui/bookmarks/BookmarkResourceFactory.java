package t3.dataman.gui.bookmarks;

import app.resource.Resource2;
import app.resource.ResourceMetadata;

/**
 * Builds a shared saved query (bookmark) from the JSON a team-shared folder holds. This build has no resource class
 * for a shared saved query (bookmark), so one cannot be built.
 */
public final class BookmarkResourceFactory {

    private BookmarkResourceFactory() {
    }

    public static Resource2 createResource(String json, ResourceMetadata metadata) {
        throw new UnsupportedOperationException("A shared saved query (bookmark) cannot be opened in this build: " + metadata.getName());
    }
}
