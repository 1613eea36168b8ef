/*
 * Turns a stored resource into a record. A folder gives a DocumentRecord built from its metadata
 * alone, and the JSON is not read. Anything else parses the JSON as an object and maps its members
 * into a SharedQueryRecord.
 */
package t3.dataman.gui.bookmarks;

import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.resource.Resource2;
import app.resource.ResourceMetadata;
import t3.dataman.gui.resources.DocumentRecord;
import t3.dataman.gui.shared.query.SharedQueryRecord;
import t3.dataman.gui.target.TargetCollection;
import t3.utils.json.JsonHelper;

/**
 * Builds a saved query (bookmark) or a folder of saved queries from the JSON that My resources or
 * a team-shared folder holds.
 */
public final class BookmarkResourceFactory {

    private BookmarkResourceFactory() {
    }

    public static Resource2 createResource(String json, ResourceMetadata metadata) {
        if (metadata.isFolder()) {
            return new DocumentRecord(metadata.getName(), metadata.getCreatedAt());
        }
        // JSON that is not an object makes getAsJsonObject throw, and the error reaches the
        // caller.
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        return new SharedQueryRecord(metadata.getName(), new TargetCollection(text(o, "database"), text(o, "collection")),
                text(o, "filter"), text(o, "projection"), text(o, "sort"), text(o, "skip"), text(o, "limit"));
    }

    private static String text(JsonObject o, String name) {
        // A member that getMember returns as null gives null; a number comes back as its text, so
        // a limit of 20 gives "20".
        return Optional.ofNullable(JsonHelper.getMember(o, name)).map(JsonElement::getAsString).orElse(null);
    }
}
