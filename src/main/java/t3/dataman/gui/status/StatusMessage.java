/*
 * Immutable holder of one status text, which StatusController reads through getText.
 */
package t3.dataman.gui.status;

/**
 * A short message about the state of the application, shown to the user by the main window's
 * status controller.
 */
public class StatusMessage {
    private final String text;

    public StatusMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
