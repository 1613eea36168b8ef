/*
 * Runs a fixed list of tasks in order through one shared instance. Each task reports failure by
 * throwing an unchecked exception, which runAll logs before going on to the next task.
 */
package t3.startup;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;

/**
 * The work done once at each start before the main window is built: making sure the app's data
 * folder exists. A failing task is logged and the others still run.
 */
public final class StartupTasks {
    private static final StartupTasks INSTANCE = new StartupTasks();

    /**
     * The list is immutable, so a new task is added here as another method reference; tasks run in
     * list order.
     */
    private final List<Runnable> tasks = List.of(StartupTasks::createDataFolder);

    private StartupTasks() {
    }

    public static StartupTasks getInstance() {
        return INSTANCE;
    }

    public void runAll() {
        for (Runnable task : tasks) {
            try {
                task.run();
            } catch (RuntimeException e) {
                Logger.error(e, "Startup task failed");
            }
        }
    }

    private static void createDataFolder() {
        try {
            Files.createDirectories(AppPaths.getDataDir());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
