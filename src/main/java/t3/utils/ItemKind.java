/*
 * Names the kinds of saved items for dialogs, with singular and plural forms stored side by side.
 */
package t3.utils;

/**
 * The kind of a saved item, as the dialogs name it.
 */
public enum ItemKind {
    /**
     * The plural is stored rather than derived, because "query" does not take a plain s.
     */
    QUERY("Query", "queries");

    private final String displayName;
    private final String pluralName;

    ItemKind(String displayName, String pluralName) {
        this.displayName = displayName;
        this.pluralName = pluralName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPluralName() {
        return pluralName;
    }

    @Override
    public String toString() {
        // Lower-cases the display name, so QUERY prints as "query".
        return displayName.toLowerCase();
    }
}
