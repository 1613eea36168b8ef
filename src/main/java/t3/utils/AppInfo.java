/*
 * Loads the app's name and version once from a properties resource and exposes them, falling back
 * to built-in defaults for any key or resource that is absent.
 */
package t3.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Name and version of the running app, read from app.properties beside this class.
 */
public class AppInfo {

    private final String name;
    private final String version;

    AppInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    static AppInfo load() {
        Properties properties = new Properties();
        // getResourceAsStream resolves the name relative to this class's package. It returns null
        // when the resource is missing, which leaves the defaults in place.
        try (InputStream in = AppInfo.class.getResourceAsStream("app.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            // A resource that exists but cannot be read is an error rather than a fallback to the
            // defaults.
            throw new IllegalStateException("Cannot read app.properties", e);
        }
        return new AppInfo(properties.getProperty("name", "Nimbus Desk"), properties.getProperty("version", "0.0.0"));
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String toFullString() {
        // For example, name "App" and version "1.2" give "App 1.2".
        return name + " " + version;
    }
}
