/*
 * Adds a target collection to ResourceItem. The folder a query sits in is the item's parent id in
 * the container metadata, while the target is held in a field of this object.
 */
package t3.dataman.gui.resources;

import java.time.Instant;
import java.util.UUID;

import app.resource.ResourceType;
import app.resource.ShareableResourceContainer;
import t3.dataman.gui.target.TargetCollection;
import t3.resource.ResourceKind;
import t3.utils.ItemKind;

/**
 * A saved item of My resources that runs on a collection: where it is kept (its folder) and what
 * it runs on (its target collection).
 */
public abstract class QueryRecord extends ResourceItem {

    private TargetCollection targetCollection;

    protected QueryRecord(String name, ResourceKind kind, TargetCollection target, Instant createdAt) {
        super(name, kind, ResourceType.BOOKMARK, false, createdAt);
        this.targetCollection = target;
    }

    public ShareableResourceContainer getStoredResource() {
        return getContainer();
    }

    /**
     * Folder and parent are the same value, so setTargetFolder moves the item.
     */
    public UUID getTargetFolder() {
        return getParentId();
    }

    public void setTargetFolder(UUID folder) {
        setParentId(folder);
    }

    public String getTargetName() {
        // With no target collection the name is null rather than empty.
        return targetCollection == null ? null : targetCollection.getValue();
    }

    public TargetCollection getTargetCollection() {
        return targetCollection;
    }

    public void setTargetCollection(TargetCollection targetCollection) {
        this.targetCollection = targetCollection;
    }

    public ItemKind getItemKind() {
        return ItemKind.QUERY;
    }

    public boolean isDeletable() {
        // An item can be deleted exactly when it is writable.
        return isWritable();
    }
}
