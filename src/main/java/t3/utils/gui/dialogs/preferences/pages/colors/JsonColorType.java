/*
 * toString gives the readable label for lists and combos, while ColorScheme keys use name().
 * Renaming a constant therefore changes the saved scheme keys.
 */
package t3.utils.gui.dialogs.preferences.pages.colors;

/**
 * The parts of JSON text that the JSON view and editors colour.
 */
public enum JsonColorType {
    KEY("Key"),
    STRING("String"),
    NUMBER("Number"),
    BOOLEAN("Boolean"),
    NULL("Null");

    private final String description;

    JsonColorType(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
