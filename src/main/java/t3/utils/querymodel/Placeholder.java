/*
 * Adds nothing to DatasetNode; MetadataProvider throws when asked for its columns.
 */
package t3.utils.querymodel;

/**
 * A dataset that is named but not chosen yet; it has no rows.
 */
public class Placeholder extends DatasetNode {

    public Placeholder(String name) {
        super(name);
    }
}
