/*
 * Builds one shared Gson at class load, with an ObjectId serializer and deserializer; callers
 * reuse it, as Gson instances are thread-safe.
 */
package t3.utils.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;

import org.bson.types.ObjectId;

/**
 * The Gson instance of the application; it reads and writes ObjectIds as their hex strings.
 */
public final class GsonProvider {
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(ObjectId.class, (JsonDeserializer<ObjectId>) (json, type, context) -> new ObjectId(json.getAsString()))
            .registerTypeAdapter(ObjectId.class, (JsonSerializer<ObjectId>) (id, type, context) -> new JsonPrimitive(id.toHexString()))
            .create();

    private GsonProvider() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
