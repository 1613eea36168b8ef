package t3.history;

import org.pmw.tinylog.Logger;

/**
 * Records the user's operations into Collection History while capture is enabled. No operation
 * reports to it in this build, so starting it only announces that recording is on.
 */
public class HistoryRecorder {

    public void start() {
        Logger.info("Collection History recording started");
    }
}
