/*
 * Deletes every document whose _id appears in a given list from a named collection and reports how
 * many were removed. The constructor only stores its arguments; execute gets the collection
 * through the owning FunctionServiceImpl, runs one deleteMany with an $in filter and passes the
 * driver's deleted count to the CountCallback.
 */
package t3.utils.functions;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.result.DeleteResult;

import java.util.List;

import org.bson.Document;

import t3.utils.connman.ConnectionInfo;
import t3.utils.script.tasks.CountCallback;
import t3.utils.script.tasks.FunctionTask;

class DeleteFunctionsTask extends FunctionTask {
    final ConnectionInfo connection;
    final String collectionName;
    final List ids;
    final CountCallback callback;
    final FunctionServiceImpl owner;
    
    DeleteFunctionsTask(
        FunctionServiceImpl owner,
        final ConnectionInfo connection,
        final String collectionName,
        final List ids,
        final CountCallback callback) 
    {
        this.owner = owner;
        this.connection = connection;
        this.collectionName = collectionName;
        this.ids = ids;
        this.callback = callback;
    }
        
	@Override
	public void execute() {
        final MongoCollection<Document> collection = owner.getCollection(connection, collectionName);
		// Ids with no matching document are simply not matched, and an empty list matches nothing,
		// so the reported count is 0 in that case.
		final Document whereClause = new Document("_id", new Document("$in", ids));
		final DeleteResult result = collection.deleteMany(whereClause);
		callback.setCount(result.getDeletedCount());
    }
    
}
