/*
 * A FieldSource bound to one database and one collection. Whatever name is asked for, each method
 * answers with that database, that collection, the connection's version, an empty root, or a
 * sample of up to 10 documents read through DocumentQuery. Nothing is cached, so every document
 * lookup runs a new query.
 */
package t3.utils.aggregate.fields;

import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

import t3.utils.TypedName;
import t3.utils.connman.ConnectionInfo;
import t3.utils.connman.version.VersionBase;
import app.utils.document.Document2;

public class DatabaseScope extends FieldSource {
    private final ConnectionInfo connection;
    private final String databaseName;
    private final String collectionName;

    public DatabaseScope(ConnectionInfo connection, String databaseName, String collectionName) {
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    @Override
    public List getFieldNames() {
        // The bound database name, tagged DATABASE_NAME, is the only name offered.
        return List.of(new TypedName(databaseName, CompletionKinds.DATABASE_NAME));
    }

    @Override
    public VersionBase findDocument(String unqualifiedDocumentName) {
        // The argument is ignored; the connection's version is returned for any name.
        return connection.getVersion();
    }

    @Override
    public VersionBase findDocumentByName(String unqualifiedDocumentName) {
        return connection.getVersion();
    }

    @Override
    public List listDocuments(String databaseName) {
        // The given database is ignored, and only the bound collection is listed.
        return List.of(new TypedName(collectionName, CompletionKinds.COLLECTION_NAME));
    }

    @Override
    public List listFields(String documentName) {
        // Wraps the name in an ECMAScript-escaped getSiblingDB call. listDocuments here ignores
        // its argument, so the result is the same single collection entry.
        return listDocuments("db.getSiblingDB(\"" + StringEscapeUtils.escapeEcmaScript(documentName) + "\")");
    }

    @Override
    public Document2 getDocumentFields(String name) {
        // All three lookup variants sample the same bound collection, querying anew on each call.
        return queryFirstBatch();
    }

    @Override
    public Document2 findCollectionDocument(String databaseName, String collectionName) {
        return queryFirstBatch();
    }

    @Override
    public Document2 findCollectionDocumentOrRoot(String databaseName, String collectionName) {
        return queryFirstBatch();
    }

    @Override
    public Document2 getRootDocument() {
        // A fresh empty document, not the sample.
        return new Document2();
    }

    private Document2 queryFirstBatch() {
        // Samples at most 10 documents; DocumentQuery handles the fallback query and the timeouts.
        return DocumentQuery.queryDocuments(connection, databaseName, collectionName, 10);
    }
}
