/*
 * Factory for the status messages; each call builds a new StatusMessage.
 */
package t3.dataman.gui.status;

/**
 * The status messages that the application shows.
 */
public final class StatusMessages {
    private StatusMessages() {
    }

    public static StatusMessage alreadyDownloadingUpdate() {
        return new StatusMessage("An update is already being downloaded.");
    }
}
