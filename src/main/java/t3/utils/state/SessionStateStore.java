/*
 * Keeps the session's key-value state in a Properties object and writes it to session.properties
 * in a given folder. initialize loads the file and publishes the store; getInstance returns null
 * before that. start adds a periodic save, and stop cancels it and saves one last time. get, put,
 * clear, start, stop and save all lock the store, so a timed save never sees a half-applied
 * change.
 */
package t3.utils.state;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.pmw.tinylog.Logger;

/**
 * The saved state of the user's session (window bounds, layout, ...), kept as key-value pairs in
 * {@code session.properties} in the state folder. Once started it is saved every minute, and on
 * stop.
 */
public final class SessionStateStore {
    private static final String FILE_NAME = "session.properties";
    private static final long SAVE_INTERVAL_MILLIS = 60_000;

    /**
     * Volatile, so a thread that sees the store also sees the state that initialize loaded before
     * publishing it.
     */
    private static volatile SessionStateStore instance;

    private final Path file;
    private final Properties state = new Properties();
    private boolean restoreFailed;
    private Timer timer;

    private SessionStateStore(Path directory) {
        this.file = directory.resolve(FILE_NAME);
    }

    /**
     * Reads the state saved by the last session from the folder. A file that cannot be read
     * leaves the state empty and marks the restore as failed.
     */
    public static void initialize(Path directory) {
        SessionStateStore store = new SessionStateStore(directory);
        // A missing file is not an error: the state starts empty and restoreFailed stays false.
        if (Files.exists(store.file)) {
            try (InputStream in = Files.newInputStream(store.file)) {
                store.state.load(in);
            } catch (IOException | IllegalArgumentException e) {
                Logger.error(e, "Could not restore the session state from {}", store.file);
                store.state.clear();
                store.restoreFailed = true;
            }
        }
        // Published only after loading finishes; a second initialize replaces the previous store,
        // including its timer reference.
        instance = store;
    }

    public static SessionStateStore getInstance() {
        return instance;
    }

    public boolean hasRestoreFailed() {
        return restoreFailed;
    }

    public synchronized String get(String key) {
        return state.getProperty(key);
    }

    public synchronized void put(String key, String value) {
        state.setProperty(key, value);
    }

    public synchronized void clear() {
        state.clear();
    }

    public synchronized void start() {
        // A second start keeps the existing timer.
        if (timer != null) {
            return;
        }
        // A daemon timer, so it never keeps the JVM alive; it calls save on its own thread.
        timer = new Timer("Session state saver", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                save();
            }
        }, SAVE_INTERVAL_MILLIS, SAVE_INTERVAL_MILLIS);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Saves even when start was never called, so stop alone still writes the state.
        save();
    }

    public synchronized void save() {
        try {
            // The folder is created first, so the first save in a new folder succeeds.
            Files.createDirectories(file.getParent());
            // newOutputStream truncates, so each save replaces the whole file; failures are logged
            // and not thrown.
            try (OutputStream out = Files.newOutputStream(file)) {
                state.store(out, "Nimbus Desk session state");
            }
        } catch (IOException e) {
            Logger.error(e, "Could not save the session state to {}", file);
        }
    }
}
