/*
 * Supplies the file-name pattern and description for each file-chooser filter.
 */
package t3.utils;

/**
 * File name filters of the file choosers: the patterns and the name shown for them.
 */
public enum FileFilters {
    /**
     * The pattern is fixed once, when the enum loads: "*.exe" on Windows, and elsewhere "*", which
     * lets every file through.
     */
    EXECUTABLES(OsUtils.isWindows() ? "*.exe" : "*", "Executables");

    private final String pattern;
    private final String description;

    FileFilters(String pattern, String description) {
        this.pattern = pattern;
        this.description = description;
    }

    public String getPattern() {
        return pattern;
    }

    public String getDescription() {
        return description;
    }
}
