/*
 * Pairs one JSON file with the database and collection it is imported into; the file is fixed
 * while both target names can change.
 */
package t3.utils.export.f;

import java.nio.file.Path;

/**
 * One JSON file of an import and the database and collection it goes into.
 */
public class JSONImportTableEntry {

    private final Path path;
    private String databaseName;
    private String collectionName;

    public JSONImportTableEntry(Path path, String databaseName, String collectionName) {
        this.path = path;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    public Path getPath() {
        return path;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }
}
