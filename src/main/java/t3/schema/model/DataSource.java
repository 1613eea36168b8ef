package t3.schema.model;

/**
 * The collection or view that an analysis sampled.
 */
public class DataSource {

    private final String database;
    private final String collection;
    private final boolean view;

    public DataSource(String database, String collection, boolean view) {
        this.database = database;
        this.collection = collection;
        this.view = view;
    }

    public String getDatabase() {
        return database;
    }

    public String getCollection() {
        return collection;
    }

    public boolean isView() {
        return view;
    }
}
