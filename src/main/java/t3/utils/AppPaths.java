/*
 * Works out the data folder from a system property or the user's home each time it is asked,
 * without caching or creating it.
 */
package t3.utils;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The application's data folder, which holds preferences and the saved session state. It is
 * {@code ~/.nimbus-desk} unless the system property {@value #DATA_DIR_PROPERTY} names another.
 */
public final class AppPaths {

    public static final String DATA_DIR_PROPERTY = "nimbus.data.dir";

    private AppPaths() {
    }

    public static Path getDataDir() {
        String dir = System.getProperty(DATA_DIR_PROPERTY);
        // A blank value counts as unset, so -Dnimbus.data.dir= falls back to the home folder.
        if (dir != null && !dir.isBlank()) {
            return Paths.get(dir);
        }
        return Paths.get(System.getProperty("user.home"), ".nimbus-desk");
    }

    /**
     * A path inside the data folder.
     */
    public static Path resolve(String name) {
        // The folder is not created here; StartupTasks creates it at start.
        return getDataDir().resolve(name);
    }
}
