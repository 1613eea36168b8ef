/*
 * Computed once when the class loads; HistoryIndexLoader creates the folder, and this class only
 * names it.
 */
package t3.history.store.local.paths;

import java.nio.file.Path;

import t3.utils.AppPaths;

/**
 * Where Collection History keeps its entries: the {@code history} folder of the app's data folder.
 */
public final class HistoryPaths {
    public static final Path ROOT = AppPaths.resolve("history");

    private HistoryPaths() {
    }
}
