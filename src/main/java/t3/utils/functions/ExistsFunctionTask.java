/*
 * Checks whether a function document with the given name as its _id exists in a collection, and
 * reports the answer as a boolean through a ResultCallback. execute gets the collection through
 * the owning FunctionServiceImpl, queries by _id and looks only at the first match.
 */
package t3.utils.functions;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;

import org.bson.Document;

import t3.utils.connman.ConnectionInfo;
import t3.utils.script.tasks.FunctionTask;
import t3.utils.script.tasks.ResultCallback;

class ExistsFunctionTask extends FunctionTask {
    final ConnectionInfo connection;
    final String collectionName;
    final String name;
    final ResultCallback callback;
    final FunctionServiceImpl owner;
	
	ExistsFunctionTask(
	        FunctionServiceImpl owner,
	        ConnectionInfo connection,
	        String collectionName,
	        String name,
	        ResultCallback callback)
	{
        this.owner = owner;
	    this.connection = connection;
	    this.collectionName = collectionName;
	    this.name = name;
	    this.callback = callback;
	}
	
	@Override
	public void execute() {
	    final MongoCollection<Document> collection = owner.getCollection(connection, collectionName);
		final Document whereClause = new Document("_id", name);
		final FindIterable<Document> fi = collection.find(whereClause);
		final Document r = fi.first();
	    // first() returns null when nothing matched, so a missing name yields false rather than an
	    // exception.
	    callback.setResult(r != null);
	}
}
