package stubs.mongo;

import java.util.ArrayList;
import java.util.List;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.MongoDatabase;
import de.bwaldvogel.mongo.backend.ArrayFilters;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import de.bwaldvogel.mongo.oplog.NoopOplog;

/**
 * Part of the MongoDB stand-in: insert, update and delete on a database's stored functions
 * collection system.js, which the backend refuses as a system namespace while a server allows
 * them. Each statement runs on the collection itself, so the unique _id index holds and a delete
 * filter matches whole documents (BSON Code values too); a failed statement becomes a write error
 * of the reply (E11000 for a duplicate _id), as the server reports it.
 */
final class StoredFunctions {

    private static final String COLLECTION = "system.js";
    private static final List<String> WRITES = List.of("insert", "update", "delete");

    private StoredFunctions() {
    }

    static boolean handles(String command, Document query) {
        return WRITES.contains(command) && COLLECTION.equals(query.get(command));
    }

    @SuppressWarnings("unchecked")
    static Document write(MongoDatabase database, String command, Document query) {
        MongoCollection<?> collection = database.resolveCollection(COLLECTION, false);
        if (collection == null) {
            collection = database.createCollectionOrThrowIfExists(COLLECTION);
        }
        boolean ordered = !Boolean.FALSE.equals(query.get("ordered"));
        List<Document> statements = (List<Document>) query.get("insert".equals(command) ? "documents" : command + "s");
        List<Document> writeErrors = new ArrayList<>();
        List<Document> upserted = new ArrayList<>();
        int n = 0;
        int modified = 0;
        for (int index = 0; index < statements.size(); index++) {
            Document statement = statements.get(index);
            try {
                if ("insert".equals(command)) {
                    collection.addDocument(statement);
                    n++;
                } else if ("delete".equals(command)) {
                    n += collection.deleteDocuments((Document) statement.get("q"), ((Number) statement.get("limit")).intValue());
                } else {
                    Document result = collection.updateDocuments((Document) statement.get("q"), (Document) statement.get("u"), ArrayFilters.empty(),
                            Boolean.TRUE.equals(statement.get("multi")), Boolean.TRUE.equals(statement.get("upsert")), NoopOplog.get());
                    n += ((Number) result.get("n")).intValue();
                    modified += ((Number) result.getOrDefault("nModified", 0)).intValue();
                    if (result.get("upserted") != null) {
                        upserted.add(new Document("index", index).append("_id", result.get("upserted")));
                    }
                }
            } catch (MongoServerError e) {
                writeErrors.add(new Document("index", index).append("code", e.getCode()).append("errmsg", e.getMessageWithoutErrorCode()));
                if (ordered) {
                    break;
                }
            }
        }
        Document reply = new Document("n", n);
        if ("update".equals(command)) {
            reply.append("nModified", modified);
            if (!upserted.isEmpty()) {
                reply.append("upserted", upserted);
            }
        }
        if (!writeErrors.isEmpty()) {
            reply.append("writeErrors", writeErrors);
        }
        return reply.append("ok", 1.0);
    }
}
