/*
 * Names one side of a comparison by connection id, database and collection, and turns it to and
 * from a plain map for the settings store. equals and hashCode use all three parts, while toString
 * shows only database.collection, so two sides on different connections can print alike.
 */
package app.compare;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * One side of a comparison: a collection of a database on a saved connection.
 */
public class CollectionConfig {

	private static final int VERSION = 1;

	private final UUID connectionId;
	private final String database;
	private final String collection;

	public CollectionConfig(UUID connectionId, String database, String collection) {
		this.connectionId = connectionId;
		this.database = database;
		this.collection = collection;
	}

	public UUID getConnectionId() {
		return connectionId;
	}

	public String getDatabase() {
		return database;
	}

	public String getCollection() {
		return collection;
	}

	public Map toMap() {
		Map m = new LinkedHashMap();
		m.put("VERSION", VERSION);
		// A null id is stored as null, and fromMap reads it back as null.
		m.put("connectionId", connectionId == null ? null : connectionId.toString());
		m.put("database", database);
		m.put("collection", collection);
		return m;
	}

	public static CollectionConfig fromMap(Map m) {
		// Throws ClassCastException when a value is not a String, and IllegalArgumentException
		// when the id text is not a UUID.
		String id = (String) m.get("connectionId");
		return new CollectionConfig(id == null ? null : UUID.fromString(id), (String) m.get("database"), (String) m.get("collection"));
	}

	/**
	 * Maps written before the connection was stored take the connection id given.
	 */
	public static CollectionConfig fromVersionedMap(Map m, UUID connectionId) {
		CollectionConfig config = fromMap(m);
		// A stored id is kept; only a missing one is replaced, so the stored connection wins over
		// the argument.
		return config.connectionId != null ? config : new CollectionConfig(connectionId, config.database, config.collection);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CollectionConfig)) {
			return false;
		}
		CollectionConfig other = (CollectionConfig) o;
		return Objects.equals(connectionId, other.connectionId) && Objects.equals(database, other.database) && Objects.equals(collection, other.collection);
	}

	@Override
	public int hashCode() {
		return Objects.hash(connectionId, database, collection);
	}

	@Override
	public String toString() {
		return database + "." + collection;
	}
}
