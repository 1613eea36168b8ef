/*
 * Builds a shared folder and its resources from one JSON object. Gson reads the folder itself from
 * the whole object. Each element of the optional "resources" array then becomes a container tied
 * to that folder's object id, and the container's id is appended to the folder's resource id list.
 */
package app.resource;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import t3.utils.json.GsonProvider;
import t3.utils.json.JsonHelper;

public class FolderContent {
    public SharedFolder folder;
    public List resources = new ArrayList();

    public static FolderContent fromJson(JsonObject json) {
        FolderContent result = new FolderContent();

        result.folder = GsonProvider.getGson().fromJson(json, SharedFolder.class);
        // With no "resources" member the list stays empty and the folder's ids are untouched.
        Optional.ofNullable(JsonHelper.getMember(json, "resources"))
                .map(JsonElement::getAsJsonArray)
                .ifPresent(a -> a.forEach(e -> {
                    var c = ShareableResourceContainer.fromJson(result.folder.getObjectId().toHexString(), e.getAsJsonObject());
                    result.folder.modifyResourceIds(l -> l.add(c.getObjectId().toHexString()));
                    result.resources.add(c);
                }));

        return result;
    }
}
