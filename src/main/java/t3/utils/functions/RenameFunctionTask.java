/*
 * Renames a function by copying its value under a new _id and then deleting the old document. It
 * reports true on success and false when an overwrite is refused. The copy is first tried as an
 * insert. A duplicate-key error means the new name already exists, and then the overwriteAllowed
 * supplier decides whether that document's value is replaced by an upsert.
 */
package t3.utils.functions;

import com.mongodb.ErrorCategory;
import com.mongodb.MongoWriteException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.UpdateOptions;

import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.pmw.tinylog.Logger;

import t3.utils.connman.ConnectionInfo;
import t3.utils.script.tasks.FunctionTask;
import t3.utils.script.tasks.ResultCallback;

class RenameFunctionTask extends FunctionTask {
    final ConnectionInfo connection;
	final String collectionName;
	final String oldName;
	final String newName;
    final BooleanSupplier overwriteAllowed;
	final ResultCallback callback;
	final FunctionServiceImpl owner;
	
	RenameFunctionTask(
	        FunctionServiceImpl owner,
	        ConnectionInfo connection,
	        String collectionName,
	        String oldName,
	        String newName,
            BooleanSupplier overwriteAllowed,
	        ResultCallback callback)
	{
        this.owner = owner;
		this.connection = connection;
		this.collectionName = collectionName;
		this.oldName = oldName;
		this.newName = newName;
        this.overwriteAllowed = overwriteAllowed;
		this.callback = callback;
	}
	
	@Override
	public void execute() {
		final MongoCollection<Document> collection = owner.getCollection(connection, collectionName);
		final Document oldDoc = (Document)collection.find(new Document("_id", oldName)).first();
		// A missing source throws before anything is written.
		if (oldDoc == null) throw new IllegalArgumentException("Function " + oldName + " not found");

		try {
			collection.insertOne(new Document().append("_id", newName).append("value", oldDoc.get("value")));
		} catch (MongoWriteException ex) {
			if (ErrorCategory.DUPLICATE_KEY.equals(ex.getError().getCategory())) {
			    // A null supplier counts as permission to overwrite; only a supplier returning
			    // false stops the rename, and both documents stay untouched.
			    if (overwriteAllowed != null && !overwriteAllowed.getAsBoolean()) {
	                callback.setResult(false);
	                return;
	            } else {
	                final UpdateOptions options = new UpdateOptions().upsert(true);
					final Bson updateBson = new Document("$set", new Document("value",oldDoc.get("value")));
					collection.updateOne(new Document("_id", newName), updateBson, options);
			    }
			}
			else {
				// Any other write error leaves the source in place.
				throw ex;
			}
		}
		// When the two names are equal, the insert hits a duplicate key and the value is written
		// back onto the same document. Deleting oldDoc here would then remove the function, and
		// the equality check prevents that.
		if (!oldName.equals(newName)) collection.deleteOne(oldDoc);
		callback.setResult(true);
	}
	
}
