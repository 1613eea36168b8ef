/*
 * A tool kind recorded only as the word "path", so its location is searched for on PATH again each
 * time it is chosen.
 */
package t3.utils.mongotools;

/**
 * The tool found on the PATH environment variable.
 */
public class SystemPathTool extends MongoTool {

    SystemPathTool(String name, String path) {
        super(name, path);
    }

    @Override
    String toPreference() {
        return "path";
    }
}
