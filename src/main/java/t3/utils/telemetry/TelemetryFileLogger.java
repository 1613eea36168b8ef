/*
 * Appends one line per initialize call to a log file under the app's paths. The line holds the
 * current instant in ISO-8601 form, the app version and the licence type. Both values come from
 * UpdateStatistics, so they should be set first or the line shows null.
 */
package t3.utils.telemetry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;

import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;

/**
 * In debug runs, writes the telemetry facts to {@code telemetry.log} in the app's data folder
 * instead of sending them.
 */
public enum TelemetryFileLogger {
    INSTANCE;

    public void initialize() {
        Path file = AppPaths.resolve("telemetry.log");
        String line = Instant.now() + " appVersion=" + UpdateStatistics.INSTANCE.getAppVersion()
                + " licenseType=" + UpdateStatistics.INSTANCE.getLicenseType() + System.lineSeparator();
        try {
            // Creates any missing parent folders first; CREATE with APPEND then makes the file on
            // first use and adds to it afterwards.
            Files.createDirectories(file.getParent());
            Files.writeString(file, line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            // A write failure is logged and not thrown, so startup continues without the line.
            Logger.error(e, "Could not write {}", file);
        }
    }
}
