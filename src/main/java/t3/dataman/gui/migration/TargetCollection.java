/*
 * Value type naming a database and a collection, convertible to and from a plain map, with
 * equality and hashing on both parts.
 */
package t3.dataman.gui.migration;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The collection that a reschema run writes documents into: a database and a collection name.
 * Immutable, so copies and the original are interchangeable.
 */
public class TargetCollection {

    private final String database;

    private final String collection;

    public TargetCollection(String database, String collection) {
        this.database = database;
        this.collection = collection;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    public String getDisplayName() {
        // A null or empty database shows the collection alone; otherwise "shop" and "orders" show
        // as "shop.orders".
        return database == null || database.isEmpty() ? collection : database + "." + collection;
    }

    public TargetCollection copy() {
        return new TargetCollection(database, collection);
    }

    public Map toMap() {
        // The keys are database and collection, the same keys fromMap reads.
        Map map = new HashMap();
        map.put("database", database);
        map.put("collection", collection);
        return map;
    }

    public static TargetCollection fromMap(Map map) {
        // Missing keys give null parts; non-String values fail the cast.
        return new TargetCollection((String) map.get("database"), (String) map.get("collection"));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TargetCollection)) {
            return false;
        }
        TargetCollection that = (TargetCollection) o;
        // Null-safe on both parts and consistent with hashCode.
        return Objects.equals(database, that.database) && Objects.equals(collection, that.collection);
    }

    @Override
    public int hashCode() {
        return Objects.hash(database, collection);
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}
