/*
 * Lists the write policies an import or copy can use, each with a label that people can read.
 */
package t3.utils.export;

/**
 * Write policy of an import or copy into a collection: what happens to the data already there and
 * to documents whose _id is taken.
 */
public enum FieldNameLabelProvider {
    INSERT("Insert, fail on an _id that is taken"),
    DROP_EXISTING_COLLECTION("Drop the target collection first"),
    CLEAR_EXISTING_COLLECTION("Delete the target's documents first"),
    ABORT("Abort on an _id that is taken"),
    OVERWRITE_EXISTING("Overwrite documents with the same _id"),
    SKIP("Skip documents whose _id is taken"),
    INSERT_WITH_NEW_ID_ON_CLASH("Insert with a new _id when the _id is taken"),
    ALWAYS_INSERT_WITH_NEW_ID("Always insert with a new _id");

    private final String label;

    FieldNameLabelProvider(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
