/*
 * Holds one Properties table per instance, loaded from name.properties under AppPaths when the
 * store is made, changed in memory through synchronized accessors, and written back in full only
 * on save. Each forName call builds a new instance, so two stores for one name don't see each
 * other's unsaved changes, and the last save wins.
 */
package t3.utils.ad;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;

/**
 * A small named key-value store, kept as a properties file in the app's data folder.
 */
public class PropertyStore {

    private final Path file;
    private final Properties properties = new Properties();

    private PropertyStore(Path file) {
        this.file = file;
        // A missing file leaves the table empty; on a read error the failure is logged and any
        // entries loaded before it stay.
        if (Files.isRegularFile(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                Logger.error(e, "Could not read {}", file);
            }
        }
    }

    public static PropertyStore forName(String name) {
        return new PropertyStore(AppPaths.resolve(name + ".properties"));
    }

    public synchronized String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    /**
     * A null value removes the key.
     */
    public synchronized void setProperty(String key, String value) {
        // A Properties table can't hold null values, so null is taken to mean remove the key.
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
    }

    public synchronized void save() {
        try {
            // Creates the parent folders first, so a save works even when the data folder does not
            // exist yet.
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                // Rewrites the whole file; Properties.store always writes a timestamp comment
                // line, and the null comment adds no other.
                properties.store(out, null);
            }
        } catch (IOException e) {
            Logger.error(e, "Could not write {}", file);
        }
    }
}
