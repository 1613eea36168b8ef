/*
 * Each call first logs the error with tinylog, then writes a text report holding the current
 * thread's name and the full stack trace. If the report cannot be written, that failure is only
 * logged, so I/O problems never escape the method.
 */
package t3.common.errors.reporting;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;

/**
 * Reports errors that nothing else handled: each is logged and written as a report file to the
 * {@code error-reports} folder in the app's data folder.
 */
public enum ExceptionReporter {
    INSTANCE;

    /**
     * Millisecond precision, and the names sort in time order.
     */
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss-SSS");

    public static ExceptionReporter getInstance() {
        return INSTANCE;
    }

    public void handleCaughtException(Throwable error) {
        Logger.error(error, "Unhandled error");
        Path file = AppPaths.resolve("error-reports").resolve("error-" + LocalDateTime.now().format(FILE_TIME) + ".txt");
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        try {
            // Creates the folder, and any missing parents, on the first report.
            Files.createDirectories(file.getParent());
            // The thread named is the one calling the reporter, which may not be the one that
            // threw.
            Files.writeString(file, "Thread: " + Thread.currentThread().getName() + "\n" + trace);
        } catch (IOException e) {
            Logger.error(e, "Could not write the error report {}", file);
        }
    }
}
