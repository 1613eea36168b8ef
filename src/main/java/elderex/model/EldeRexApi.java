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
}
