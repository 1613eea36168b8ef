/*
 * Singleton that checks whether a driver's jar is present as a regular file in the drivers folder.
 * A driver with no jar file name counts as not installed.
 */
package t3.sqlnosql;

import java.io.IOException;
import java.nio.file.Files;

import t3.utils.AppPaths;

/**
 * The JDBC driver jars that the user supplies for the drivers that are not bundled, kept in the
 * drivers folder of the app's data.
 */
public final class DriverLibraries {

    private static final DriverLibraries INSTANCE = new DriverLibraries();

    public static DriverLibraries instance() {
        return INSTANCE;
    }

    public boolean isInstalled(JdbcDriver driver) throws IOException {
        return driver.getJarFileName() != null && Files.isRegularFile(AppPaths.resolve("drivers").resolve(driver.getJarFileName()));
    }
}
