/*
 * Base for every item that can live in the shared resource trees: subclasses supply the name, type
 * and folder flag, and this class holds a primary and a secondary UUID, a per-instance local UUID
 * and an enabled flag. Each instance is paired with a ShareableResourceContainer, created in the
 * constructor and linked both ways. Audit fields such as creation time and creator are inert here,
 * so only subclasses that override them store anything. Sharing state comes from finding the
 * enclosing shared folder in FolderCache, by the container's folder id or by the primary id.
 */
package app.resource;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import t3.utils.preferences.AppPreferences;
import t3.utils.gui.icons.IconName;
import t3.utils.time.TimeFormatter;
import t3.common.account.AccountManager;
import elderex.cache.FolderCache;

public abstract class Resource2 {

    /**
     * Back-link set by the container's setContent; the constructor's new container already points
     * here.
     */
    private ShareableResourceContainer container;

    private UUID primaryId = null;
    private UUID secondaryId = null;
    /**
     * Fresh for every instance, so two objects built from the same data still differ here.
     */
    private UUID localId = UUID.randomUUID();
    /**
     * Read once at construction from the app preferences.
     */
    private boolean enabled = AppPreferences.getInstance().isEnabledByDefault();

    protected Resource2() {
        // The container's constructor calls setContent(this), which calls setContainer back, so
        // both sides are linked before this line assigns that same object.
        container = new ShareableResourceContainer(this);
    }

    // abstract method that forces implementation of item name retrieval
    public abstract String getName();

    public abstract void setName(String name);

    public abstract ResourceType getType();

    public abstract boolean isFolder();

    public IconName getIcon() {
        return isFolder() ? IconName.OpenConnectionsTreeFolder : getTypeInfo().getIcon();
    }

    public ShareableResourceContainer getContainer() {
        return container;
    }

    public void setContainer(ShareableResourceContainer container) {
        this.container = container;
    }

    /**
     * Example: with secondary B, setPrimaryId(B) clears the secondary; with secondary C it is
     * kept.
     */
    public void setPrimaryId(UUID primaryId) {
        this.primaryId = primaryId;
        // the secondary id never equals the primary id
        if (Objects.equals(secondaryId, primaryId)) {
            this.secondaryId = null;
        }
    }

    public UUID getPrimaryId() {
        return primaryId;
    }

    public UUID getId() {
        return getPrimaryId();
    }

    public String getPrimaryIdText() {
        return primaryId == null ? null : primaryId.toString();
    }

    public String getSecondaryIdText() {
        return secondaryId == null ? null : secondaryId.toString();
    }

    public UUID getSecondaryId() {
        return secondaryId;
    }

    /**
     * Example: with primary A, setSecondaryId(A) leaves the old secondary in place, while
     * setSecondaryId(B) stores B.
     */
    public void setSecondaryId(UUID secondaryId) {
        // a value equal to the primary id is ignored
        this.secondaryId = Objects.equals(secondaryId, primaryId) ? this.secondaryId : secondaryId;
    }

    public UUID getLocalId() {
        return localId;
    }

    public void setLocalId(UUID localId) {
        this.localId = localId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Resource2 copy() {
        // Only the primary id, a copy of the container and the creator are carried over here;
        // everything else keeps what newInstance gives.
        var copy = newInstance();
        copy.setPrimaryId(getPrimaryId());
        // The container copy goes through a JSON round trip, then setContent swaps its rebuilt
        // content for this copy and links the copy back to it.
        getContainer().copyContainer().setContent(copy);
        copy.setCreatedBy(getCreatedBy());
        return copy;
    }

    public abstract Resource2 newInstance();

    /** The content as JSON, which the type's ResourceConstructor reads back. */
    public JsonObject toJson() {
        return new JsonObject();
    }

    public String getPathText() {
        return "";
    }

    public long getSize() {
        return 0;
    }

    public String getDetails() {
        return "";
    }

    public List getChildren() {
        return Collections.emptyList();
    }

    /**
     * Both setters do nothing in this class, so this has an effect only where subclasses override
     * them.
     */
    public void stampCreation() {
        this.setCreatedAt(Instant.now());
        this.setCreatedBy(AccountManager.INSTANCE.getCurrentUserEmail());
    }

    public Instant getCreatedAt() {
        return null;
    }

    public String getCreatedAtText() {
        return TimeFormatter.format(getCreatedAt());
    }

    public void setCreatedAt(Instant createdAt) {
        // nothing happens in this implementation
    }

    public String getCreatedBy() {
        return null;
    }

    public void setCreatedBy(String createdBy) {
        // nothing happens in this implementation
    }

    public Instant getModifiedAt() {
        return null;
    }

    public void setModifiedAt(Instant modifiedAt) {
        // nothing happens in this implementation
    }

    public String getOwnerName() {
        return null;
    }

    public void setOwnerName(String ownerName) {
        // nothing happens in this implementation
    }

    public abstract String getKind();

    public String getSubtitle() {
        return null;
    }

    public ResourceTypeInfo getTypeInfo() {
        return getType();
    }

    /**
     * Matches by equals, or by the same folder flag, type and secondary id text plus names equal
     * after trimming and lower-casing, so "Prod " and "prod" match. The primary id is not
     * compared, and both names must be non-null.
     */
    public boolean isSameAs(Resource2 other) {
        return Objects.equals(this, other) ||
                other != null &&
                        isFolder() == other.isFolder() &&
                        Objects.equals(getName().trim().toLowerCase(), other.getName().trim().toLowerCase()) &&
                        Objects.equals(getSecondaryIdText(), other.getSecondaryIdText()) &&
                        Objects.equals(getTypeInfo(), other.getTypeInfo());
    }

    /**
     * Without a container, a lookup by primary id happens only when there is no secondary id, and
     * the parse needs a primary id to be set. With a container, its folder id is used when
     * present; otherwise the primary id is tried.
     */
    private SharedFolder findSharedFolder() {
        SharedFolder sharedFolder;
        var container = getContainer();
        if (container == null) {
            if (getSecondaryIdText() == null) {
                sharedFolder = FolderCache.INSTANCE.getSharedFolder(UUID.fromString(getPrimaryIdText()));
                if (sharedFolder != null) {
                    return sharedFolder;
                }
            }
            return null;
        } else {
            if (container.getFolderId() != null) {
                sharedFolder = FolderCache.INSTANCE.getSharedFolder(container.getFolderId());
                if (sharedFolder != null) {
                    return sharedFolder;
                }
            } else if ((sharedFolder = FolderCache.INSTANCE.getSharedFolder(getPrimaryId())) != null) {
                return sharedFolder;
            }
        }
        return null;
    }

    /**
     * Anything outside a shared folder counts as writable; inside one, the folder's own flag
     * decides.
     */
    public boolean isWritable() {
        return Optional.ofNullable(findSharedFolder()).map(SharedFolder::isWritable).orElse(Boolean.TRUE);
    }

    public boolean isShared() {
        return findSharedFolder() != null;
    }
}
