/*
 * Base for folders and queries. The id, name, kind, type, folder flag, creation time and parent
 * all live in the container's metadata: getters read from there and setters write there, so the
 * object itself holds none of them. Ids and parents are stored as text and parsed back into UUIDs
 * on each read.
 */
package t3.dataman.gui.resources;

import java.time.Instant;
import java.util.UUID;

import app.resource.Resource2;
import app.resource.ResourceMetadata;
import app.resource.ResourceType;
import t3.resource.ResourceKind;

/**
 * An item of the resource trees (a folder or a saved query). Its id, name, parent and tree are
 * kept in its container's metadata, so a copied container carries them.
 */
public abstract class ResourceItem extends Resource2 {

    protected ResourceItem(String name, ResourceKind kind, ResourceType type, boolean folder, Instant createdAt) {
        // Each item starts with a fresh random id; setPrimaryId below also writes it as text into
        // the metadata.
        ResourceMetadata metadata = getContainer().getMetadata();
        metadata.setKind(kind);
        metadata.setResourceType(type);
        metadata.setFolder(folder);
        metadata.setName(name);
        metadata.setCreatedAt(createdAt);
        setPrimaryId(UUID.randomUUID());
    }

    private ResourceMetadata metadata() {
        return getContainer().getMetadata();
    }

    @Override
    public void setPrimaryId(UUID primaryId) {
        // The super call keeps Resource2's own id in step, while reads come from the metadata
        // text; a null id stores null text.
        super.setPrimaryId(primaryId);
        metadata().setPrimaryIdText(primaryId == null ? null : primaryId.toString());
    }

    @Override
    public UUID getPrimaryId() {
        String id = metadata().getPrimaryIdText();
        // Text that is not a UUID makes UUID.fromString throw IllegalArgumentException.
        return id == null ? null : UUID.fromString(id);
    }

    @Override
    public String getPrimaryIdText() {
        return metadata().getPrimaryIdText();
    }

    public void setId(UUID id) {
        setPrimaryId(id);
    }

    @Override
    public String getName() {
        return metadata().getName();
    }

    @Override
    public void setName(String name) {
        metadata().setName(name);
    }

    @Override
    public ResourceType getType() {
        return metadata().getResourceType();
    }

    @Override
    public boolean isFolder() {
        return metadata().isFolder();
    }

    @Override
    public String getKind() {
        // Returns the description of the resource type, not the ResourceKind; getKindKey gives the
        // ResourceKind.
        return getType().getDescription();
    }

    @Override
    public Instant getCreatedAt() {
        return metadata().getCreatedAt();
    }

    public UUID getParentId() {
        String parent = metadata().getParentIdText();
        return parent == null ? null : UUID.fromString(parent);
    }

    public void setParentId(UUID parentId) {
        metadata().setParentIdText(parentId == null ? null : parentId.toString());
    }

    public ResourceKind getKindKey() {
        return metadata().getKind();
    }

    public LicenseAction getManager() {
        return LicenseAction.forKind(getKindKey());
    }

    /** A new item with this one's fields and parent under a new id. */
    @Override
    public abstract ResourceItem newInstance();

    @Override
    public String toString() {
        return getName();
    }
}
