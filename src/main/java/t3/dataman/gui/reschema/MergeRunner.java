/*
 * Builds and runs an aggregation on database.collection that attaches matching documents from
 * another collection. query assembles the pipeline from a DocumentFilter, the stored $lookup stage
 * and a limit. It returns a Query whose openCursor runs the pipeline on a given connection and
 * converts each result with DocumentConverter. toMap and fromMap carry name, database, collection
 * and lookup through a plain map.
 */
package t3.dataman.gui.reschema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import com.mongodb.client.MongoCursor;

import app.utils.document.Document2;
import t3.utils.connman.ConnectionInfo;
import t3.utils.conversion.DocumentConverter;
import t3.utils.datasource.DocumentCursor;

/**
 * A source that merges another collection of the same database into each source document, with an
 * aggregation on the server: $match (the unit's filter), $lookup, then $limit.
 */
public class MergeRunner implements SourceSelection {

    /**
     * A query ready to run; each cursor runs the aggregation anew.
     */
    public class Query {
        private final ConnectionInfo connection;
        private final List<Document> pipeline;

        Query(ConnectionInfo connection, List<Document> pipeline) {
            this.connection = connection;
            this.pipeline = pipeline;
        }

        public List<Document> getPipeline() {
            return pipeline;
        }

        public DocumentCursor openCursor() {
            // Every call sends the pipeline to the server again on the outer runner's database and
            // collection, so two cursors from one Query read independently.
            MongoCursor<Document> cursor = connection.getDatabase(database).getCollection(collection).aggregate(pipeline).iterator();
            return new DocumentCursor() {
                // Counts the documents handed out by next, so it starts at 0 and equals the number
                // read so far.
                private long position;

                @Override
                public boolean hasNext() {
                    return cursor.hasNext();
                }

                @Override
                public Document2 next() {
                    position++;
                    return DocumentConverter.fromDocument(cursor.next());
                }

                @Override
                public long getPosition() {
                    return position;
                }
            };
        }
    }

    private final String name;
    private final String database;
    private final String collection;
    private Document lookup;

    public MergeRunner(String name, String database, String collection, Document lookup) {
        this.name = name;
        this.database = database;
        this.collection = collection;
        this.lookup = lookup;
    }

    public void setLookup(Document lookup) {
        this.lookup = lookup;
    }

    public Query query(ConnectionInfo connection, DocumentFilter filter, int limit) {
        List<Document> pipeline = new ArrayList<>();
        // A null filter and empty filter text both give an empty match, and an empty $match stage
        // is left out. E.g. filter {"status":"open"} with limit 10 gives [$match, $lookup, $limit
        // 10], while no filter and limit 0 give [$lookup] alone.
        Document match = filter == null ? new Document() : filter.toDocument();
        if (!match.isEmpty()) {
            pipeline.add(new Document("$match", match));
        }
        // The lookup stage is read now, so a later setLookup does not change Queries already
        // built.
        pipeline.add(new Document("$lookup", lookup));
        // $limit comes after $lookup, which keeps one output document per input, so it caps the
        // source documents read; 0 or a negative limit reads all.
        if (limit > 0) {
            pipeline.add(new Document("$limit", limit));
        }
        return new Query(connection, pipeline);
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("type", "merge");
        map.put("name", name);
        map.put("database", database);
        map.put("collection", collection);
        map.put("lookup", lookup);
        return map;
    }

    /**
     * Expects the keys written by toMap; a missing key becomes null.
     */
    public static SourceSelection fromMap(Map map) {
        return new MergeRunner((String) map.get("name"), (String) map.get("database"), (String) map.get("collection"), (Document) map.get("lookup"));
    }

    @Override
    public String toString() {
        return database + "." + collection + (lookup == null ? "" : " $lookup " + lookup.toJson());
    }
}
