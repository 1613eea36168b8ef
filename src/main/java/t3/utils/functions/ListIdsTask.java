/*
 * Lists the _id of every document in a collection as strings, sorted by _id, and gives the list to
 * a ListCallback together with a timestamp.
 */
package t3.utils.functions;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.connman.ConnectionInfo;
import t3.utils.script.tasks.FunctionTask;
import t3.utils.script.tasks.ListCallback;

class ListIdsTask extends FunctionTask {
    final ConnectionInfo connection;
    final String collectionName;
    final ListCallback callback;
    final FunctionServiceImpl owner;
	
	ListIdsTask(FunctionServiceImpl owner, ConnectionInfo connection, String collectionName, ListCallback callback) {
        this.owner = owner;
	    this.connection = connection;
	    this.collectionName = collectionName;
	    this.callback = callback;
	}
	
	@Override
	public void execute() {
		final MongoCollection<Document> collection = owner.getCollection(connection, collectionName);
		// The value 1 sorts by _id in ascending order.
		final Document descOrderCriteria = new Document("_id", 1);
		final FindIterable<Document> fi = collection.find().sort(descOrderCriteria);
		// The timestamp is taken before the loop below, which is where the cursor is actually
		// read.
		callback.setTimestamp(new Date());
		final List<String> names = new ArrayList<>();
		for (final Document doc : fi) {
			final Object name = doc.get("_id");
			// A document without an _id is logged and skipped rather than failing the whole
			// listing.
			if (name != null) {
				names.add(name.toString());
			} else {
				Logger.error("Document with null _id found: " + doc);
			}
		}
		callback.setNames(names);
	}
}
