/*
 * Immutable source and destination names for one imported collection. All four fields are public
 * and set once in the constructor without checks, so null values are kept.
 */
package t3.utils.export.formatoptions;

/**
 * Where one imported collection goes: its original database and collection and the ones it is
 * written to.
 */
public class MaskableField {

    public final String originalDatabase;
    public final String originalCollection;
    public final String database;
    public final String collection;

    public MaskableField(String originalDatabase, String originalCollection, String database, String collection) {
        this.originalDatabase = originalDatabase;
        this.originalCollection = originalCollection;
        this.database = database;
        this.collection = collection;
    }
}
