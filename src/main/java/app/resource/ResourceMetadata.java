/*
 * A mutable bean whose fields hold serialized forms: the type as its JSON string and the creation
 * time as epoch milliseconds. The getters and setters convert between these forms and ResourceType
 * and Instant, so callers read and write only the converted forms.
 */
package app.resource;

import java.time.Instant;

import t3.resource.ResourceKind;

/**
 * What a stored resource says about itself besides its content: its id, name, kind and whether it
 * is a folder.
 */
public class ResourceMetadata {
    private String primaryId;
    private String name;
    private String type;
    private boolean folder;
    private String parentId;
    private ResourceKind kind;
    private long createdAt;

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

    public void setPrimaryIdText(String primaryId) {
        this.primaryId = primaryId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResourceType(ResourceType type) {
        this.type = type.getJsonType();
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    /** The id of the folder that holds the resource; null at the top level. */
    public String getParentIdText() {
        return parentId;
    }

    public void setParentIdText(String parentId) {
        this.parentId = parentId;
    }

    /** The resource tree that holds the resource. */
    public ResourceKind getKind() {
        return kind;
    }

    public void setKind(ResourceKind kind) {
        this.kind = kind;
    }

    public Instant getCreatedAt() {
        // An unset value of zero milliseconds gives the epoch instant, not null.
        return Instant.ofEpochMilli(createdAt);
    }

    public void setCreatedAt(Instant createdAt) {
        // Null is stored as 0, and sub-millisecond precision is dropped: an instant 1 second and
        // 1_500_000 nanos after the epoch is stored as 1001 ms.
        this.createdAt = createdAt == null ? 0 : createdAt.toEpochMilli();
    }
}
