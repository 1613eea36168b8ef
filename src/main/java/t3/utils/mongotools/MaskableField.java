/*
 * A tool kind that stores its own path in the preference, after the "custom:" prefix.
 */
package t3.utils.mongotools;

/**
 * The tool at a path that the user chose.
 */
public class MaskableField extends MongoTool {

    MaskableField(String name, String path) {
        super(name, path);
    }

    @Override
    String toPreference() {
        // MongoTools.chosen strips this prefix to rebuild the tool; for example,
        // custom:/opt/bin/mongodump gives /opt/bin/mongodump.
        return "custom:" + getPath();
    }
}
