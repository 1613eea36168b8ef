package elderex.model;

import java.util.List;

import app.resource.FolderContent;
import app.resource.ShareableResourceContainer;

/**
 * The Team Sharing API. This build has no client for it, so no shared folder or resource can be
 * fetched.
 */
public final class EldeRexApi {

    private EldeRexApi() {
    }

    public static List<FolderContent> getSharedFolders() {
        return List.of();
    }

    public static FolderContent fetchFolderContent(String folderId) {
        return null;
    }

    public static ShareableResourceContainer fetchResource(String folderId, String resourceId) {
        return null;
    }

    /** Stores the resource in the folder and answers it with its id; null when it could not. */
    public static ShareableResourceContainer saveResource(String folderId, ShareableResourceContainer resource) {
        return null;
    }

    public static boolean deleteResource(String folderId, String resourceId) {
        return false;
    }

    /** Tells the folder's members of a resource that was stored in it. */
    public static void registerResource(String folderId, String resourceId) {
    }

    /** Sets or removes the read-only lock of the resource and answers it; null when it could not. */
    public static ShareableResourceContainer setLocked(String folderId, String resourceId, boolean locked) {
        return null;
    }
}
