/*
 * Loads the text of several functions at once by their _ids and delivers a map from _id string to
 * text through a ResultCallback. Each found document is converted by the owner's getFunctionText.
 * A document whose conversion throws is logged at debug level and left out of the map.
 */
package t3.utils.functions;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.utils.connman.ConnectionInfo;
import t3.utils.script.tasks.FunctionTask;
import t3.utils.script.tasks.ResultCallback;

class LoadFunctionsTask extends FunctionTask {
    final ConnectionInfo connection;
    final String collectionName;
    final List ids;
    final ResultCallback callback;
    final FunctionServiceImpl owner;
	
	LoadFunctionsTask(
        FunctionServiceImpl owner,
        ConnectionInfo connection, 
        String collectionName, 
        List ids, 
        ResultCallback callback) 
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
		final Document whereClause = new Document("_id", new Document("$in", ids));
		final FindIterable<Document> fi = collection.find(whereClause);
        final Map<String,String> name2text = new HashMap<>();
		for (final Document doc : fi) {
            try {
                final String text = owner.getFunctionText(doc);
                name2text.put(doc.get("_id").toString(), text);
            } catch (Exception ex) {
	            Logger.debug(ex);
	        }
		}
        // Ids with no matching document are silently absent from the map. execute throws only when
        // no id yields a text; for example, with ids [a, b], where a is missing and b fails to
        // convert, the map is empty and it throws.
        if (name2text.isEmpty()) { throw new IllegalStateException("No functions found"); }
	    callback.setResult(name2text);
	}
}
