/*
 * Loads one function's text by its _id and hands it to a ResultCallback. execute finds the
 * document in the owner's collection, requires a value field, and leaves extracting the text to
 * the owner's getFunctionText.
 */
package t3.utils.functions;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;

import org.bson.Document;

import t3.utils.connman.ConnectionInfo;
import t3.utils.script.tasks.FunctionTask;
import t3.utils.script.tasks.ResultCallback;

class GetFunctionValueTask extends FunctionTask {
    final ConnectionInfo connection;
	final String collectionName;
	final String name;
	final ResultCallback callback;
	final FunctionServiceImpl owner;
	
	GetFunctionValueTask(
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
		// A missing document and a document without value each throw IllegalStateException instead
		// of reporting null, so setResult is reached only with text from a found document.
		if (r != null) {
		    if (r.containsKey("value")) {
				final String text = owner.getFunctionText(r);
		        callback.setResult(text);
		    } else {
		        throw new IllegalStateException("Selected function has no \"value\" field");
		    }
		} else {
		    throw new IllegalStateException("Selected function does not exist anymore.");
		}
	}
}
