package t3.utils.preferences;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;
import t3.utils.crypto.EncryptionAlgorithm;
import t3.utils.shortcuts.KeyMap;

/**
 * The user's application preferences, one instance per process.
 */
public class AppPreferences {

    private static final AppPreferences INSTANCE = new AppPreferences();

    public static AppPreferences getInstance() {
        return INSTANCE;
    }

    // The preferences are kept in preferences.properties in the app's data folder and written by save().
    private static final String FILE_NAME = "preferences.properties";

    private final Properties properties = new Properties();

    private AppPreferences() {
        Path file = AppPaths.resolve(FILE_NAME);
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                Logger.error(e, "Could not read the preferences from {}", file);
            }
        }
    }

    public synchronized void save() {
        Path file = AppPaths.resolve(FILE_NAME);
        try {
            Files.createDirectories(file.getParent());
            try (OutputStream out = Files.newOutputStream(file)) {
                properties.store(out, "Nimbus Desk preferences");
            }
        } catch (IOException e) {
            Logger.error(e, "Could not save the preferences to {}", file);
        }
    }

    private synchronized String get(String key) {
        return properties.getProperty(key);
    }

    private synchronized void set(String key, String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
    }

    /** The type of the _id given to a document that has none: OBJECT_ID (the default), STRING_OBJECT_ID, STRING_UUID or UUID. */
    public enum IdType { OBJECT_ID, STRING_OBJECT_ID, STRING_UUID, UUID }

    public IdType getIdType() {
        String value = get("idType");
        return value == null ? IdType.OBJECT_ID : IdType.valueOf(value);
    }

    /** The name of the UI theme; "light" when none was chosen. */
    public String getTheme() {
        String theme = get("theme");
        return theme == null ? "light" : theme;
    }

    public void setLicenseArgument(String argument) {
        set("licenseArgument", argument);
    }

    /** New installations encrypt with AES_GCM. */
    public EncryptionAlgorithm getEncryptionAlgorithm() {
        String algorithm = get("encryptionAlgorithm");
        return algorithm == null ? EncryptionAlgorithm.AES_GCM : EncryptionAlgorithm.valueOf(algorithm);
    }

    public void setEncryptionAlgorithm(EncryptionAlgorithm algorithm) {
        set("encryptionAlgorithm", algorithm.name());
        save();
    }

    public boolean isCollectionHistoryClearedOnExit() {
        return Boolean.parseBoolean(get("collectionHistoryClearedOnExit"));
    }

    public boolean isCollectionHistoryClearedPeriodically() {
        return Boolean.parseBoolean(get("collectionHistoryClearedPeriodically"));
    }

    public String getTrialEndNoticeDate() {
        return get("trialEndNoticeDate");
    }

    public void setFreeWelcomeShownDate(String date) {
        set("freeWelcomeShownDate", date);
    }

    public String getAppId() {
        return get("appId");
    }

    public void setAppId(String appId) {
        set("appId", appId);
    }

    /** True once the user ticked "do not show again" on the dialog with this key. */
    public boolean isDialogToggled(String key) {
        return Boolean.parseBoolean(get("dialog." + key));
    }

    public void setDialogToggled(String key, boolean toggled) {
        set("dialog." + key, toggled ? "true" : null);
        save();
    }

    private t3.utils.bson.uuid.UuidRepresentation uuidRepresentation = t3.utils.bson.uuid.UuidRepresentation.JUUID;

    /**
     * How legacy UUIDs (binary subtype 3) are read and shown; Java's byte order unless changed.
     */
    public t3.utils.bson.uuid.UuidRepresentation getUuidRepresentation() {
        return uuidRepresentation;
    }

    public void setUuidRepresentation(t3.utils.bson.uuid.UuidRepresentation uuidRepresentation) {
        this.uuidRepresentation = uuidRepresentation;
    }

    public boolean isCollectionHistoryEnabled() {
        return Boolean.parseBoolean(get("collectionHistoryEnabled"));
    }

    public void setCollectionHistoryEnabled(boolean enabled) {
        set("collectionHistoryEnabled", String.valueOf(enabled));
        save();
    }

    /** Whether updates are downloaded without asking; off unless the user turned it on. */
    public boolean isAutoUpdateEnabled() {
        return Boolean.parseBoolean(get("autoUpdate"));
    }

    /** Whether new resources start enabled; they do unless the user changed it. */
    public boolean isEnabledByDefault() {
        return !"false".equals(get("resourcesEnabledByDefault"));
    }

    /**
     * The version that last ran with these preferences; the running version when none is stored.
     */
    public t3.utils.connman.version.ParsedVersion getLastVersionRun() {
        String version = get("lastVersionRun");
        return (t3.utils.connman.version.ParsedVersion) t3.utils.connman.version.ParsedVersion
                .fromString(version != null ? version : t3.utils.AccessChecker.getAppInfo().getVersion())
                .orElseThrow();
    }

    private KeyMap keyMap;

    /** The key combinations of the shortcut actions: the defaults with the user's changes. */
    public synchronized KeyMap getKeyMap() {
        if (keyMap == null) {
            keyMap = new KeyMap(this::get);
        }
        return keyMap;
    }
}
