/*
 * Wraps one shareable resource for the shared trees and the cache. It holds the metadata and
 * object id inherited from StoredResource, the folder it was loaded from, creator and lock
 * details, a version and the resource content itself. Container and content point at each other,
 * and setContent keeps that link whenever content changes. toJson embeds the content as Base64 of
 * its own JSON text, and fromJson rebuilds that content with the factory of the resource's type.
 * The container also picks the handler for a resource and answers writability when no content is
 * loaded.
 */
package app.resource;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.bson.types.ObjectId;

import t3.common.lic2.CryptoUtils;
import t3.resource.base.StoredResource;
import t3.resource.base.handlers.BookmarkHandler;
import t3.resource.base.handlers.MongoConnectionHandler;
import t3.resource.base.handlers.ResourceHandler;
import t3.resource.base.handlers.ResourceObservable;
import t3.resource.base.handlers.SqlConnectionHandler;
import elderex.cache.FolderCache;
import elderex.cache.ResourceCache;
import t3.utils.json.GsonProvider;
import t3.utils.json.JsonHelper;

public class ShareableResourceContainer extends StoredResource {
    /**
     * Fixed at construction; null for containers built around new content.
     */
    private final String folderId;
    private UserRef creator;
    private UserRef lockedBy;
    private Instant lockedAt;
    private long version;

    /**
     * Used by fromJson, which then fills metadata and content itself.
     */
    private ShareableResourceContainer(String folderId) {
        super();
        this.folderId = folderId;
    }

    public ShareableResourceContainer(Resource2 content) {
        this((String) null);
        // Gives the new container its own metadata; equals and hashCode read the primary id from
        // it, so it must exist.
        setMetadata(new ResourceMetadata());
        setContent(content);
    }

    public Resource2 resolve() {
        // The cache may hand back a different container instance; its content is returned, or null
        // when nothing was cached.
        var container = ResourceCache.INSTANCE.ensureResourceContentIsCached(this);
        return container == null ? null : container.getContent();
    }

    public String getFolderId() {
        return this.folderId;
    }

    /** What the resource says about itself: its id, name, parent, tree and kind. */
    public ResourceMetadata getResource() {
        return getMetadata();
    }

    public Resource2 getItem() {
        return getContent();
    }

    public void setContainer(Resource2 item) {
        setContent(item);
    }

    /** The resource's id in the Team Sharing API. */
    public ObjectId getHash() {
        return getObjectId();
    }

    /** The id of the folder of the resource trees that holds it; null at the top level. */
    public UUID getParentFolderId() {
        // The parent text must be a valid UUID string, otherwise UUID.fromString throws.
        String parent = getMetadata().getParentIdText();
        return parent == null ? null : UUID.fromString(parent);
    }

    /** The resource's own id, under which other resources name it as their folder. */
    public UUID getFolderKey() {
        String id = getMetadata().getPrimaryIdText();
        return id == null ? null : UUID.fromString(id);
    }

    @Override
    public void setContent(Resource2 resource) {
        super.setContent(resource);
        // Keeps the back-link so the content's folder and writability lookups find this container.
        if (resource != null) {
            resource.setContainer(this);
        }
    }

    public UserRef getCreator() {
        return creator;
    }

    public void setCreator(UserRef creator) {
        this.creator = creator;
    }

    public UserRef getLockedBy() {
        return lockedBy;
    }

    public void setLockedBy(UserRef lockedBy) {
        this.lockedBy = lockedBy;
    }

    public Instant getLockedAt() {
        return lockedAt;
    }

    /**
     * Loaded content decides through its own shared folder lookup; without content, a missing
     * folder means writable.
     */
    public boolean isWritable() {
        var content = getContent();
        if (content != null) {
            return content.isWritable();
        }
        var sharedFolder = FolderCache.INSTANCE.getSharedFolder(getFolderId());
        return sharedFolder == null || sharedFolder.isWritable();
    }

    public boolean isFolder() {
        var metadata = getMetadata();
        return metadata != null && metadata.isFolder();
    }

    public void setLockedAt(Instant lockedAt) {
        this.lockedAt = lockedAt;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    @Override
    public ResourceHandler createHandler(ResourceObservable observable) {
        ResourceHandler handler;
        // Without an object id the handler is built from this container itself; with one, from its
        // hex id. TASK and UNKNOWN get no handler, so the result is null.
        if (getObjectId() == null) {
            handler = null;
            switch (getResourceType()) {
                case MONGODB_CONNECTION:
                    handler = new MongoConnectionHandler(this, observable);
                    break;
                case SQL_CONNECTION:
                    handler = new SqlConnectionHandler(this, observable);
                    break;
                case BOOKMARK:
                    handler = new BookmarkHandler(this, observable);
                    break;
            }
        } else {
            handler = null;
            switch (getResourceType()) {
                case MONGODB_CONNECTION:
                    handler = new MongoConnectionHandler(getObjectId().toHexString(), observable);
                    break;
                case SQL_CONNECTION:
                    handler = new SqlConnectionHandler(getObjectId().toHexString(), observable);
                    break;
                case BOOKMARK:
                    handler = new BookmarkHandler(getObjectId().toHexString(), observable);
                    break;
            }
        }

        return handler;
    }

    public ShareableResourceContainer copyContainer() {
        // Version and content come through the JSON; object id, creator and lock fields are set
        // explicitly afterwards.
        var copy = fromJson(this.folderId, this.toJson());
        copy.setObjectId(this.getObjectId());
        copy.setCreator(this.getCreator());
        copy.setLockedAt(this.getLockedAt());
        copy.setLockedBy(this.getLockedBy());
        return copy;
    }

    /**
     * Serialize the resource to JSON
     *
     * @return The JSON representation of the resource
     */
    @Override
    public JsonObject toJson() {
        var json = super.toJson();
        // Added so fromJson can restore it.
        json.addProperty("version", getVersion());
        if (getContent() != null) {
            // Content is embedded as Base64 of its JSON text in UTF-8, which fromJson decodes in
            // reverse.
            json.addProperty("content", Base64.getEncoder().encodeToString(getContent().toJson().toString().getBytes(StandardCharsets.UTF_8)));
        }
        return json;
    }

    public static ShareableResourceContainer fromJson(String folderId, JsonObject json) {
        // populateFromJson fills the inherited fields; each optional member below is left null, or
        // 0 for version, when absent.
        var c = (ShareableResourceContainer) populateFromJson(new ShareableResourceContainer(folderId), json);

        c.setCreator(Optional.ofNullable(JsonHelper.getMember(json, "creator"))
                .map(e -> GsonProvider.getGson().fromJson(e, UserRef.class))
                .orElse(null));

        c.setLockedBy(Optional.ofNullable(JsonHelper.getMember(json, "lockedBy"))
                .map(e -> GsonProvider.getGson().fromJson(e, UserRef.class))
                .orElse(null));

        // Read as whole seconds since the epoch, so 90 means 90 seconds after it.
        c.setLockedAt(Optional.ofNullable(JsonHelper.getMember(json, "lockedAt"))
                .map(JsonElement::getAsLong)
                .map(Instant::ofEpochSecond)
                .orElse(null));

        c.setVersion(Optional.ofNullable(JsonHelper.getMember(json, "version"))
                .map(JsonElement::getAsLong)
                .orElse(0L));

        c.setContent(Optional.ofNullable(JsonHelper.getMember(json, "content"))
                .map(JsonElement::getAsString)
                .map(CryptoUtils::fromBase64)
                .map(bytes -> new String(bytes, StandardCharsets.UTF_8))
                .map(str -> {
                    // The type decides which factory runs; UNKNOWN yields null, leaving the
                    // container without content.
                    var resource = c.getResourceType().getConstructor().createResource(str, c.getMetadata());
                    if (resource != null) {
                        resource.setContainer(c);
                    }
                    return resource;
                })
                .orElse(null));

        return c;
    }

    @Override
    public String toString() {
        return "ShareableResourceContainer{" +
                "folderId='" + folderId + '\'' +
                ", id=" + getObjectId() +
                ", name='" + getName() + '\'' +
                ", type=" + getResourceType() +
                ", creator='" + creator + '\'' +
                ", lockedBy='" + lockedBy + '\'' +
                ", lockedAt=" + lockedAt +
                ", version=" + version +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Equality is by primary id text alone, so two copies of one resource are equal and both
        // sides need metadata; two containers whose primary ids are null are also equal.
        return Objects.equals(getMetadata().getPrimaryIdText(), ((StoredResource) o).getMetadata().getPrimaryIdText());
    }

    @Override
    public int hashCode() {
        // Uses the same field as equals, which keeps hash-based sets and maps consistent.
        return Objects.hash(getMetadata().getPrimaryIdText());
    }
}
