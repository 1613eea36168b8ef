/*
 * A pair of final fields holding a collection's name and options document.
 * ConnectionMetadata.listCollections fills them and never leaves options null.
 */
package t3.utils.connman.model;

import org.bson.BsonDocument;

/**
 * One entry of listCollections: the collection's name and the options it was created with.
 */
public class CollectionInfo {

	public final String name;
	public final BsonDocument options;

	public CollectionInfo(String name, BsonDocument options) {
		this.name = name;
		this.options = options;
	}
}
