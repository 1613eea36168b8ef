/*
 * A QueryRecord of kind SHARED that adds the five parts of a find query as plain strings. setQuery
 * replaces all five at once, toJson writes them with the target's database and collection, and
 * newInstance copies the record.
 */
package t3.dataman.gui.shared.query;

import java.time.Instant;

import com.google.gson.JsonObject;

import t3.dataman.gui.resources.QueryRecord;
import t3.dataman.gui.shared.SharedRecord;
import t3.dataman.gui.target.TargetCollection;

/**
 * A saved find query (filter, projection, sort, skip, limit) that can be shared with a team; the
 * sharedWithMe manager keeps these.
 */
public class SharedQueryRecord extends QueryRecord {

    /**
     * Each part is kept as the text it was given; nothing here checks or parses it.
     */
    private String filter;
    private String projection;
    private String sort;
    private String skip;
    private String limit;

    public SharedQueryRecord(String name, TargetCollection target, String filter, String projection, String sort, String skip, String limit) {
        super(name, SharedRecord.kind(), target, Instant.now());
        setQuery(filter, projection, sort, skip, limit);
    }

    public void setQuery(String filter, String projection, String sort, String skip, String limit) {
        this.filter = filter;
        this.projection = projection;
        this.sort = sort;
        this.skip = skip;
        this.limit = limit;
    }

    public String getFilter() {
        return filter;
    }

    public String getProjection() {
        return projection;
    }

    public String getSort() {
        return sort;
    }

    public String getSkip() {
        return skip;
    }

    public String getLimit() {
        return limit;
    }

    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        // Without a target, the JSON has only the five query parts.
        if (getTargetCollection() != null) {
            json.addProperty("database", getTargetCollection().getDatabase());
            json.addProperty("collection", getTargetCollection().getCollection());
        }
        // Gson's addProperty stores a null string as JSON null, so unset parts still appear as
        // keys.
        json.addProperty("filter", filter);
        json.addProperty("projection", projection);
        json.addProperty("sort", sort);
        json.addProperty("skip", skip);
        json.addProperty("limit", limit);
        return json;
    }

    @Override
    public SharedQueryRecord newInstance() {
        // The copy gets the same name, target, query and parent id, but a new creation time from
        // its constructor.
        SharedQueryRecord record = new SharedQueryRecord(getName(), getTargetCollection(), filter, projection, sort, skip, limit);
        record.setParentId(getParentId());
        return record;
    }
}
