/*
 * Runs on the common fork-join pool through runAsync: it creates the history root if needed and
 * logs how many entries that folder holds. An IOException is rethrown unchecked, so the returned
 * future completes exceptionally and stages added with thenRun do not run.
 */
package t3.history;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

import t3.history.store.local.paths.HistoryPaths;

/**
 * Reads the index of the Collection History folder in the background.
 */
public class HistoryIndexLoader {

    /**
     * Completes once the history folder exists and its entries have been counted.
     */
    public CompletableFuture<Void> loadAsync() {
        return CompletableFuture.runAsync(() -> {
            try {
                Files.createDirectories(HistoryPaths.ROOT);
                // The Files.list stream must be closed to release the directory handle, hence
                // try-with-resources; only direct children are counted.
                try (Stream<?> entries = Files.list(HistoryPaths.ROOT)) {
                    Logger.info("Collection History holds {} entries", entries.count());
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }
}
