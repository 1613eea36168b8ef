/*
 * Reads the API URL, the notification URL and the API base path once, when the enum is
 * initialized, from a properties file on the classpath. Keys that are missing or blank fall back
 * to built-in defaults, and the getters hand the values out without a trailing slash.
 */
package elderex.model;

import com.google.common.io.CharSource;
import com.google.common.io.Resources;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public enum EldeRexConfig {
    INSTANCE;

    private final String eldeRexApiUrl;
    private final String eldeRexNotificationUrl;
    private final String eldeRexApiBasePath;

    EldeRexConfig() {
        // A failed read is rethrown unchecked, so initializing the enum fails and INSTANCE cannot
        // be used.
        try {
            eldeRexApiUrl = fromFileOrDefault("api_url","https://team-sharing-api-test.vendor.example/");
            eldeRexNotificationUrl = fromFileOrDefault("notification_url", "https://team-sharing-notification-test.vendor.example/");
            eldeRexApiBasePath = fromFileOrDefault("api_base_path", "/TSObjects/v1");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private String fromFileOrDefault(String key, String defaultValue) throws IOException {
        String value = getPropertyFromFile(key);
        return ObjectUtils.defaultIfNull(value, defaultValue);
    }

    private String getPropertyFromFile(String key) throws IOException {
        // The file is read again for each key; stripToNull turns a blank or whitespace-only value
        // into null, so the default applies.
        return StringUtils.stripToNull(loadPropertiesFileInResources("t3/elderex/api/elderex_api.properties").getProperty(key));
    }

    public String getEldeRexApiUrl() {
        // removeEnd strips only one slash, so a value ending in two slashes keeps one.
        return org.apache.commons.lang3.StringUtils.removeEnd(eldeRexApiUrl, "/");
    }

    public String getEldeRexNotificationUrl() {
        return org.apache.commons.lang3.StringUtils.removeEnd(eldeRexNotificationUrl, "/");
    }

    public String getEldeRexApiBasePath() {
        return org.apache.commons.lang3.StringUtils.removeEnd(eldeRexApiBasePath, "/");
    }

    private static Properties loadPropertiesFileInResources(String name) throws IOException {
        CharSource reader = Resources.asCharSource(Resources.getResource(name), StandardCharsets.UTF_8);

        Properties properties = new Properties();

        try (Reader propReader = reader.openStream()) {
            properties.load(propReader);
        }

        return properties;
    }

}
