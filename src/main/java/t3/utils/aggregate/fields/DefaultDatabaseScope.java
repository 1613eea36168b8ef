/*
 * Resolves names written against the shell's db variable into a sample document for field
 * completion. getDocumentFields splits a dotted name, maps a db prefix to the default database and
 * hands off to findCollectionDocument. That method queries at most ten documents once per
 * database-and-collection key and keeps the result from fromDocuments in the cache. The listing
 * methods return empty lists, and the version lookups ignore their argument.
 */
package t3.utils.aggregate.fields;

import com.mongodb.MongoExecutionTimeoutException;
import com.mongodb.MongoQueryException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.bson.BsonValue;
import org.bson.Document;

import t3.utils.DocumentFields;
import t3.utils.TypedName;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.version.VersionBase;
import app.utils.document.Document2;
import t3.utils.query.model.FindQuery;

/**
 * Source for the shell's "db" variable; samples collections on demand and caches one merged
 * document per database and collection name.
 */
public class DefaultDatabaseScope extends FieldSource {

    /**
     * Upper bound on documents sampled per collection; also the initial capacity of the sample
     * list.
     */
    private final int limit = 10;
    private final ConnectionInfo connection;
    private final String defaultDatabase;
    /**
     * Keyed by database and collection name, so equal collection names in different databases
     * have separate entries.
     */
    private final Map cache;

    public DefaultDatabaseScope(ConnectionInfo connection, String defaultDatabase) {
        this.connection = connection;
        this.defaultDatabase = defaultDatabase;
        // ConcurrentHashMap runs computeIfAbsent atomically per key, so concurrent requests for
        // one collection run the query once.
        this.cache = new ConcurrentHashMap();
    }

    public String getDefaultDatabase() {
        return defaultDatabase;
    }

    @Override
    public void setDirty(boolean outOfSync) {
    }

    @Override
    public List getFieldNames() {
        // The only name offered is the literal db.
        return Collections.singletonList(new TypedName("db", CompletionKinds.DATABASE_NAME));
    }

    @Override
    public VersionBase findDocument(String unqualifiedDocumentName) {
        return connection.getVersion();
    }

    @Override
    public VersionBase findDocumentByName(String unqualifiedDocumentName) {
        return connection.getVersion();
    }

    @Override
    public List listDocuments(String documentName) {
        return Collections.emptyList();
    }

    @Override
    public List listFields(String documentName) {
        return Collections.emptyList();
    }

    @Override
    public Document2 getDocumentFields(String qualifiedCollectionName) {
        // A null or blank name yields null rather than a document.
        if (StringUtils.isBlank(qualifiedCollectionName)) {
            return null;
        }

        // Needs a dotted name: without a dot, null is returned, and "db.a.b" gives collection "a.b".
        String[] parts = qualifiedCollectionName.split("\\.", 2);
        if (parts.length < 2) {
            return null;
        }
        String databaseName = parts[0];
        String collectionName = parts[1];
        // Example: db.orders maps to the default database and collection orders, while admin.users
        // stays as admin and users.
        databaseName = "db".equals(databaseName) ? this.defaultDatabase : databaseName;
        return findCollectionDocument(databaseName, collectionName);
    }

    @Override
    public Document2 findCollectionDocument(String databaseName, String collectionName) {
        String cacheKey = databaseName + "." + collectionName;
        this.cache.computeIfAbsent(cacheKey, n -> {
            // Sorts by _id descending with an _id index hint and a 3000 ms server time limit, so
            // the sample holds the documents with the largest _id values.
            BsonValue hint = DocumentFields.toBsonValue(new Document("_id", 1));
            Document sort = new Document("_id", -1);
            FindQuery iterator = FindQuery.forConnection(connection, databaseName, collectionName).withHint(hint).sortBy(sort).withLimit(this.limit).withMaxTimeMs(3000L);

            try {
                // Calling hasNext once runs the query, so a hint or sort failure surfaces here
                // before any document is read.
                iterator.hasNext();
            } catch (MongoQueryException ex) {
                // Error code 2 rebuilds the query without hint and sort; any other query error
                // leaves the first query in place for the loop below.
                if (ex.getErrorCode() == 2) {
                    iterator = FindQuery.forConnection(connection, databaseName, collectionName).withLimit(this.limit).withMaxTimeMs(3000L);
                }
            } catch (MongoExecutionTimeoutException ex) {
                // This empty result is cached like any other value, so the collection is not
                // queried again after a timeout.
                return new Document2();
            }

            List documents = new ArrayList(this.limit);

            try {
                while (iterator.hasNext()) {
                    documents.add(iterator.nextDocument());
                }
            } catch (MongoExecutionTimeoutException ex) {
                // A timeout partway through reading discards the documents already read.
                return new Document2();
            }

            return fromDocuments(documents, true);
        });

        // The map holds the value at this point, whether it was computed in this call or earlier.
        return (Document2) this.cache.get(cacheKey);
    }

    @Override
    public Document2 findCollectionDocumentOrRoot(String databaseName, String collectionName) {
        // No separate root fallback: this behaves exactly like findCollectionDocument.
        return findCollectionDocument(databaseName, collectionName);
    }

    @Override
    public Document2 getRootDocument() {
        // A fresh empty document on each call.
        return new Document2();
    }
}
