/*
 * A callback with no arguments; the listener reads the new text from the field itself.
 */
package t3.utils.gui;

/**
 * Told each time the text of a SearchField changes.
 */
@FunctionalInterface
public interface SearchListener {
    void searchChanged();
}
