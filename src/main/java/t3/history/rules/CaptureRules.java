/*
 * Keeps the capture setting in AppPreferences and ties the life of one HistoryRecorder to it.
 * enable saves the flag and starts a recorder once the history folder is ready. disable saves the
 * flag and stops the current recorder.
 */
package t3.history.rules;

import t3.history.HistoryIndexLoader;
import t3.history.HistoryRecorder;
import t3.utils.AccessChecker;
import t3.utils.preferences.AppPreferences;

/**
 * Whether Collection History captures the user's operations; off until the user turns it on in
 * the preferences. Turning it on starts the recorder, turning it off stops it.
 */
public final class CaptureRules {

    /**
     * volatile because it is set on the future's completion thread and read by disable on another
     * thread.
     */
    private static volatile HistoryRecorder recorder;

    private CaptureRules() {
    }

    public static boolean isEnabled() {
        return AppPreferences.getInstance().isCollectionHistoryEnabled();
    }

    public static void enable() {
        AppPreferences.getInstance().setCollectionHistoryEnabled(true);
        startRecorder();
    }

    public static void disable() {
        AppPreferences.getInstance().setCollectionHistoryEnabled(false);
        if (recorder != null) {
            recorder.stop();
            recorder = null;
        }
    }

    /**
     * Starts the recorder once the history index has loaded; it stops at shutdown.
     */
    public static void startRecorder() {
        // If the index load fails, thenRun never runs and no recorder starts, while the preference
        // stays on.
        new HistoryIndexLoader().loadAsync().thenRun(() -> {
            HistoryRecorder started = new HistoryRecorder();
            started.start();
            // Registered on every start, so each recorder that was started is stopped at shutdown.
            AccessChecker.addShutdownHook(started::stop);
            recorder = started;
        });
    }
}
