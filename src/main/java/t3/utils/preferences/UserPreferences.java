/*
 * Loads the user's name and email from a properties file once, at class initialisation, and keeps
 * them in memory; the setters change only memory until save rewrites the whole file. Every method
 * is synchronized on the single instance, so save never stores a half-applied update. A missing or
 * unreadable file leaves all three values empty.
 */
package t3.utils.preferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;

/**
 * The user's profile details (name and email), kept in user.properties in the app's data folder.
 */
public class UserPreferences {

    private static final UserPreferences INSTANCE = new UserPreferences();
    private static final String FILE_NAME = "user.properties";

    private final Properties properties = new Properties();

    public static UserPreferences getInstance() {
        return INSTANCE;
    }

    private UserPreferences() {
        Path file = AppPaths.resolve(FILE_NAME);
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                // A read failure is only logged, and the getters then return empty text.
                Logger.error(e, "Could not read the user details from {}", file);
            }
        }
    }

    public synchronized void setFirstName(String firstName) {
        // Properties.setProperty rejects null, so callers must pass empty text to clear a field;
        // the same holds for the two setters below.
        properties.setProperty("firstName", firstName);
    }

    public synchronized void setLastName(String lastName) {
        properties.setProperty("lastName", lastName);
    }

    public synchronized void setEmail(String email) {
        properties.setProperty("email", email);
    }

    /** The stored value of firstName, lastName or email; empty when none is stored. */
    public synchronized String get(String key) {
        // With the empty default, a missing key and an empty stored value look the same to
        // callers.
        return properties.getProperty(key, "");
    }

    public synchronized void save() {
        Path file = AppPaths.resolve(FILE_NAME);
        try {
            Files.createDirectories(file.getParent());
            // The file is truncated and rewritten with all its keys on every save.
            try (OutputStream out = Files.newOutputStream(file)) {
                properties.store(out, "Nimbus Desk user");
            }
        } catch (IOException e) {
            // A failed save is only logged; the values stay in memory for the next attempt.
            Logger.error(e, "Could not save the user details to {}", file);
        }
    }
}
