/*
 * Samples up to limit documents from a collection for field completion. It first asks for the
 * highest _id values through the _id index. If the server reports error code 2, it retries with
 * only the limit and the time limit. Any 3000 ms timeout, whether on the first hasNext or while
 * reading, returns an empty Document2. The sampled list goes to FieldSource.fromDocuments.
 */
package t3.utils.aggregate.fields;

import com.mongodb.MongoExecutionTimeoutException;
import com.mongodb.MongoQueryException;

import java.util.ArrayList;
import java.util.List;

import org.bson.BsonValue;
import org.bson.Document;

import t3.utils.DocumentFields;
import t3.utils.connman.ConnectionInfo;
import app.utils.document.Document2;
import t3.utils.query.model.FindQuery;

public class DocumentQuery {
    public static Document2 queryDocuments(ConnectionInfo connection, String databaseName, String collectionName, int limit) {
        BsonValue hint = DocumentFields.toBsonValue(new Document("_id", 1));
        Document sort = new Document("_id", -1);
        FindQuery iterator = FindQuery.forConnection(connection, databaseName, collectionName)
                .withHint(hint)
                .sortBy(sort)
                .withLimit(limit)
                .withMaxTimeMs(3000L);

        try {
            // Forces the query to run so that a hint or sort failure is caught before reading;
            // query errors with other codes are swallowed here.
            iterator.hasNext();
        } catch (MongoQueryException ex) {
            if (ex.getErrorCode() == 2) { // retry without hint and sort
                iterator = FindQuery.forConnection(connection, databaseName, collectionName)
                        .withLimit(limit)
                        .withMaxTimeMs(3000L);
            }
        } catch (MongoExecutionTimeoutException ex) {
            return new Document2();
        }

        // Sized to the same limit the query is capped at.
        List documents = new ArrayList(limit);

        try {
            while (iterator.hasNext()) {
                documents.add(iterator.nextDocument());
            }
        } catch (MongoExecutionTimeoutException ex) {
            // Documents already read are dropped on a mid-read timeout.
            return new Document2();
        }

        return FieldSource.fromDocuments(documents, true);
    }
}
