/*
 * Turns a connection's listCollections results into CollectionInfo entries, with the connection
 * passed in on each call.
 */
package t3.utils.connman;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bson.BsonDocument;

import t3.utils.connman.model.CollectionInfo;

/**
 * What a server lists about its databases.
 */
public class ConnectionMetadata {

	/**
	 * The collections of a database with their options, from listCollections.
	 */
	public Collection<CollectionInfo> listCollections(ConnectionInfo connection, String database) {
		List<CollectionInfo> collections = new ArrayList<>();
		// The cursor is read to the end inside the loop, so the list is complete when it is
		// returned.
		for (BsonDocument entry : connection.getDatabase(database).listCollections(BsonDocument.class)) {
			// An entry without options gets an empty document, so CollectionInfo.options is never
			// null here.
			BsonDocument options = entry.containsKey("options") ? entry.getDocument("options") : new BsonDocument();
			collections.add(new CollectionInfo(entry.getString("name").getValue(), options));
		}
		return collections;
	}
}
