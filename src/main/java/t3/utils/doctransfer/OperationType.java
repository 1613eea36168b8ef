/*
 * Three transfer kinds whose toString returns a capitalized display word, as used in messages such
 * as "Import finished".
 */
package t3.utils.doctransfer;

public enum OperationType {

    IMPORT("Import"),
    EXPORT("Export"),
    COPY("Copy");

    private final String displayString;
    OperationType(String displayString) {
        this.displayString = displayString;
    }

    public String toString() {
        return displayString;
    }
}
