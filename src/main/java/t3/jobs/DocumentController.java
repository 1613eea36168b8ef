/*
 * A singleton: initialize creates the jobs folder, and startScheduler starts one daemon timer that
 * lists the folder at once and then every minute, logging the count.
 */
package t3.jobs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;

/**
 * Keeps the scheduled jobs, stored in the {@code jobs} folder of the app's data folder. Once its
 * scheduler is started it looks every minute for jobs that are due and hands them to JobRunner.
 * No job is ever saved in this build, so none is found.
 */
public final class DocumentController {
    private static final DocumentController INSTANCE = new DocumentController();
    /**
     * Sixty seconds between folder checks; the first check runs with no delay.
     */
    private static final long CHECK_INTERVAL_MILLIS = 60_000;

    private final Path folder = AppPaths.resolve("jobs");
    private Timer timer;

    private DocumentController() {
    }

    public static DocumentController getInstance() {
        return INSTANCE;
    }

    public void initialize() {
        try {
            Files.createDirectories(folder);
        } catch (IOException e) {
            // A failure is only logged; every later check then logs a read error.
            Logger.error(e, "Could not create the jobs folder {}", folder);
        }
    }

    public synchronized void startScheduler() {
        // Later calls keep the first timer, so checks never run twice over.
        if (timer != null) {
            return;
        }
        // The timer thread is a daemon, so it never keeps the program running at exit.
        timer = new Timer("Job scheduler", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                countJobs();
            }
        }, 0, CHECK_INTERVAL_MILLIS);
    }

    private void countJobs() {
        // Counts only the direct entries of the folder; the stream is closed to release the
        // directory handle.
        try (Stream<Path> jobs = Files.list(folder)) {
            Logger.debug("{} scheduled jobs", jobs.count());
        } catch (IOException e) {
            Logger.error(e, "Could not read the jobs folder {}", folder);
        }
    }
}
