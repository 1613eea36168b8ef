/*
 * Pairs a database name with a collection name; parse splits text into the two, and getValue joins
 * them back with a dot.
 */
package t3.dataman.gui.target;

/**
 * The collection a saved query runs on, as "database.collection".
 */
public class TargetCollection {

    private final String database;
    private final String collection;

    public TargetCollection(String database, String collection) {
        this.database = database;
        this.collection = collection;
    }

    /** Splits at the first dot; text without one gives null. */
    public static TargetCollection parse(String value) {
        // The text is trimmed before the search. For example, " db.coll.x " gives db and coll.x,
        // ".coll" and null give null, and "db." gives an empty collection.
        int dot = value == null ? -1 : value.trim().indexOf('.');
        return dot <= 0 ? null : new TargetCollection(value.trim().substring(0, dot), value.trim().substring(dot + 1));
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    public String getValue() {
        return database + "." + collection;
    }
}
