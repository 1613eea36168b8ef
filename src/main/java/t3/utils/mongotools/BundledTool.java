/*
 * A tool kind whose preference value is the fixed word "bundled", so MongoTools.chosen works out
 * its path again on every load.
 */
package t3.utils.mongotools;

/**
 * The tool in the application's own tools folder.
 */
public class BundledTool extends MongoTool {

    BundledTool(String name, String path) {
        super(name, path);
    }

    @Override
    String toPreference() {
        return "bundled";
    }
}
