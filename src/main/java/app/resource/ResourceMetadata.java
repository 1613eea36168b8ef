package app.resource;

/**
 * What a stored resource says about itself besides its content: its id, name, kind and whether it
 * is a folder.
 */
public class ResourceMetadata {
    private String primaryId;
    private String name;
    private String type;
    private boolean folder;

    public String getPrimaryIdText() {
        return primaryId;
    }

    public String getName() {
        return name;
    }

    public ResourceType getResourceType() {
        return ResourceType.fromJsonString(type);
    }

    public boolean isFolder() {
        return folder;
    }
}
