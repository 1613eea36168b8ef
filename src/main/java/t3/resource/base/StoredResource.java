/*
 * Base for persisted resources: it holds an ObjectId, a ResourceMetadata and optional Resource2
 * content. It converts the id and metadata to and from JSON with the shared Gson, and each
 * subclass supplies the ResourceHandler that ties it to a view. toJson never writes the content
 * and populateFromJson never reads it, so content must be set separately after loading.
 */
package t3.resource.base;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.bson.types.ObjectId;

import app.resource.Resource2;
import app.resource.ResourceMetadata;
import app.resource.ResourceType;
import t3.resource.base.handlers.ResourceHandler;
import t3.resource.base.handlers.ResourceObservable;
import t3.utils.json.GsonProvider;
import t3.utils.json.JsonHelper;

/**
 * A resource as it is stored: its id, its metadata and (once loaded) its content.
 */
public abstract class StoredResource {
    private ObjectId objectId;
    private ResourceMetadata metadata;
    private Resource2 content;

    protected StoredResource() {
    }

    public ObjectId getObjectId() {
        return objectId;
    }

    public void setObjectId(ObjectId objectId) {
        this.objectId = objectId;
    }

    /**
     * Returns the same field as getObjectId.
     */
    public ObjectId getId() {
        return objectId;
    }

    public ResourceMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(ResourceMetadata metadata) {
        this.metadata = metadata;
    }

    public Resource2 getContent() {
        return content;
    }

    public void setContent(Resource2 content) {
        this.content = content;
    }

    public ResourceType getResourceType() {
        // Without metadata the type is UNKNOWN, so no lookup is made on null metadata.
        return metadata == null ? ResourceType.UNKNOWN : metadata.getResourceType();
    }

    public String getName() {
        return metadata == null ? null : metadata.getName();
    }

    /**
     * The handler that keeps the resource in step with its observable.
     */
    public abstract ResourceHandler createHandler(ResourceObservable observable);

    /** The id and the metadata, as JSON. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        // A missing id leaves out the "id" member, which populateFromJson turns back into a null
        // id.
        if (objectId != null) {
            json.addProperty("id", objectId.toHexString());
        }
        // Gson turns null metadata into a JSON null tree instead of omitting the member.
        json.add("metadata", GsonProvider.getGson().toJsonTree(metadata));
        return json;
    }

    /**
     * Sets the id and the metadata that the JSON holds on the resource, and returns it.
     */
    protected static StoredResource populateFromJson(StoredResource resource, JsonObject json) {
        JsonElement id = JsonHelper.getMember(json, "id");
        // A present id must be a valid ObjectId hex string; otherwise the ObjectId constructor
        // throws IllegalArgumentException.
        resource.setObjectId(id == null ? null : new ObjectId(id.getAsString()));
        JsonElement metadata = JsonHelper.getMember(json, "metadata");
        // Absent metadata gives a fresh, empty ResourceMetadata rather than null.
        resource.setMetadata(metadata == null ? new ResourceMetadata()
                : GsonProvider.getGson().fromJson(metadata, ResourceMetadata.class));
        return resource;
    }
}
