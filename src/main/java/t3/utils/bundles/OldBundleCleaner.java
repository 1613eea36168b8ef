/*
 * Builds, without running it, a task that lists the bundles folder, keeps the entry with the
 * greatest name and force-deletes every other entry, file or folder. An IO error stops the sweep
 * and is logged; entries already removed stay removed.
 */
package t3.utils.bundles;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;

/**
 * Removes the bundles that earlier versions left in the {@code bundles} folder of the app's data
 * folder, keeping the newest (by name).
 */
public final class OldBundleCleaner {

    private OldBundleCleaner() {
    }

    public static Runnable createTask() {
        return () -> {
            Path folder = AppPaths.resolve("bundles");
            if (!Files.isDirectory(folder)) {
                return;
            }
            try (Stream<Path> entries = Files.list(folder)) {
                // Ordering is by path string, so "bundle-9" sorts after "bundle-10" and is the one
                // kept.
                List<Path> bundles = entries.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
                // Math.min keeps an empty folder from calling subList(1, 0); with a single entry
                // nothing is deleted.
                for (Path old : bundles.subList(Math.min(1, bundles.size()), bundles.size())) {
                    FileUtils.forceDelete(old.toFile());
                    Logger.info("Removed old bundle {}", old);
                }
            } catch (IOException e) {
                Logger.error(e, "Could not clean old bundles in {}", folder);
            }
        };
    }
}
