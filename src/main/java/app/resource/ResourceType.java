/*
 * Lists the kinds of shareable resources. Each kind pairs the string that names it in JSON with
 * the factory that rebuilds its content from JSON text and metadata, a tree icon and a short
 * description. Containers pick the factory by type when deserializing content.
 */
package app.resource;

import java.util.Arrays;

import t3.dataman.gui.bookmarks.BookmarkResourceFactory;
import t3.tasks.TaskResourceFactory;
import t3.utils.connman.ConnectionResourceFactory;
import t3.utils.gui.icons.IconName;

public enum ResourceType implements ResourceTypeInfo {
    /**
     * Both connection kinds share one factory.
     */
    MONGODB_CONNECTION("mongodb_connection", ConnectionResourceFactory::createResource, IconName.OpenConnectionsTreeConnection, "connection"),
    SQL_CONNECTION("sql_connection", ConnectionResourceFactory::createResource, IconName.OpenConnectionsTreeSQLConnection, "SQL connection"),
    BOOKMARK("bookmark", BookmarkResourceFactory::createResource, IconName.Bookmark, "query"),
    TASK("task", TaskResourceFactory::createResource, IconName.Tasks, "task"),
    /**
     * Fallback for unrecognised type strings: it has no icon and its factory always returns null,
     * so such content is never built.
     */
    UNKNOWN("unknown", (c, f) -> null, null, "");

    private final String jsonType;
    private final String typeDescription;
    private final IconName icon;
    private final ResourceConstructor constructor;

    ResourceType(String jsonType, ResourceConstructor constructor, IconName icon, String typeDescription) {
        this.jsonType = jsonType;
        this.constructor = constructor;
        this.icon = icon;
        this.typeDescription = typeDescription;
    }

    public String getJsonType() {
        return jsonType;
    }

    @Override
    public IconName getIcon() {
        return icon;
    }

    @Override
    public String getDescription() {
        return typeDescription;
    }

    public ResourceConstructor getConstructor() {
        return constructor;
    }

    /**
     * Exact, case-sensitive match; "Bookmark" or null both give UNKNOWN.
     */
    public static ResourceType fromJsonString(String jsonString) {
        return Arrays.stream(ResourceType.values())
                .filter(type -> type.getJsonType().equals(jsonString))
                .findFirst()
                .orElse(UNKNOWN);
    }
}
