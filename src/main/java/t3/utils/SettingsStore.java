/*
 * A single process-wide instance that loads a settings file into a map from JSON and saves a map
 * back. Failures are logged and never thrown: read returns null, and write gives the caller no
 * sign of failure.
 */
package t3.utils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.ToNumberPolicy;
import com.google.gson.GsonBuilder;

import org.pmw.tinylog.Logger;

/**
 * Reads and writes settings files: a map of values kept as JSON. Whole numbers are read back as
 * Integer.
 */
public final class SettingsStore {
    private static final SettingsStore INSTANCE = new SettingsStore();

    /**
     * For untyped maps Gson would read every number as Double. LONG_OR_DOUBLE reads whole numbers
     * as Long and fractions as Double, and the lambda then turns a Long that fits in an int into
     * Integer. So 42 gives Integer 42, 3000000000 stays Long, and 1.5 stays Double.
     */
    private final Gson gson = new GsonBuilder()
            .setObjectToNumberStrategy(in -> {
                Number number = ToNumberPolicy.LONG_OR_DOUBLE.readNumber(in);
                return number instanceof Long value && value == value.intValue() ? Integer.valueOf(value.intValue()) : number;
            })
            .create();

    private SettingsStore() {
    }

    public static SettingsStore getInstance() {
        return INSTANCE;
    }

    /** The settings in the file, or null when it is missing or cannot be read. */
    public Map read(Path file) {
        // A missing path or a directory returns null without logging.
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            return gson.fromJson(reader, new TypeToken<Map<String, Object>>() { }.getType());
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "Could not read the settings {}", file);
            return null;
        }
    }

    public void write(Path file, Map settings) {
        try {
            // Creates any missing parent directories first. file must have a parent, because
            // getParent is passed in directly.
            Files.createDirectories(file.getParent());
            // newBufferedWriter replaces any existing content of the file.
            try (Writer writer = Files.newBufferedWriter(file)) {
                gson.toJson(settings, writer);
            }
        } catch (IOException e) {
            Logger.error(e, "Could not write the settings {}", file);
        }
    }
}
