/*
 * Gson's JsonObject.get gives null for an absent member but a JsonNull for an explicit null;
 * getMember lets callers test just one case.
 */
package t3.utils.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Small reads of Gson trees.
 */
public final class JsonHelper {

    private JsonHelper() {
    }

    /** The member, or null when it is absent or JSON null. */
    public static JsonElement getMember(JsonObject json, String name) {
        JsonElement member = json.get(name);
        return member == null || member.isJsonNull() ? null : member;
    }
}
