/*
 * Loads a single properties file from the app's data folder once, when the class initialises, and
 * serves every typed getter and setter from that in-memory Properties object. Getters convert the
 * stored strings and supply a default when a key is missing; setters go through set, where null
 * removes the key. Only some setters call save at once; the rest change memory only and are
 * written at the next save, so callers that batch changes must save afterwards. A read error is
 * logged and leaves the preferences empty instead of stopping start-up.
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
import t3.utils.crypto.EncryptionAlgorithm;
import t3.utils.shortcuts.KeyMap;

/**
 * The user's application preferences, one instance per process.
 */
public class AppPreferences {

    /**
     * Created eagerly, so the file is read during class initialisation, the first time any member
     * is used.
     */
    private static final AppPreferences INSTANCE = new AppPreferences();

    public static AppPreferences getInstance() {
        return INSTANCE;
    }

    // The preferences are kept in preferences.properties in the app's data folder and written by save().
    private static final String FILE_NAME = "preferences.properties";

    /**
     * save holds the same lock as get and set, so no change can land while the file is being
     * written.
     */
    private final Properties properties = new Properties();

    private AppPreferences() {
        Path file = AppPaths.resolve(FILE_NAME);
        // A missing file is the normal first-run case, and the getters' defaults then apply.
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                // A read failure is only logged, so the app starts with whatever was loaded,
                // possibly nothing.
                Logger.error(e, "Could not read the preferences from {}", file);
            }
        }
    }

    public synchronized void save() {
        Path file = AppPaths.resolve(FILE_NAME);
        try {
            // Creates the data folder on the first save, since it may not exist yet.
            Files.createDirectories(file.getParent());
            // newOutputStream truncates the existing file, and store then writes every key again.
            try (OutputStream out = Files.newOutputStream(file)) {
                properties.store(out, "Nimbus Desk preferences");
            }
        } catch (IOException e) {
            // A failed save is only logged; the values stay in memory, and the next save tries
            // again.
            Logger.error(e, "Could not save the preferences to {}", file);
        }
    }

    private synchronized String get(String key) {
        return properties.getProperty(key);
    }

    private synchronized void set(String key, String value) {
        // Null removes the key, so the getter falls back to its default.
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
        // valueOf throws IllegalArgumentException for a stored name that is not a constant, such
        // as a hand-edited value.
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
        // A missing value gives AES_GCM; an unknown stored name makes valueOf throw.
        return algorithm == null ? EncryptionAlgorithm.AES_GCM : EncryptionAlgorithm.valueOf(algorithm);
    }

    public void setEncryptionAlgorithm(EncryptionAlgorithm algorithm) {
        set("encryptionAlgorithm", algorithm.name());
        // Saved at once, so the chosen algorithm is on disk even if the app exits before any other
        // save.
        save();
    }

    public boolean isCollectionHistoryClearedOnExit() {
        // parseBoolean gives false for a missing key, so these history options stay off until they
        // are set.
        return Boolean.parseBoolean(get("collectionHistoryClearedOnExit"));
    }

    public boolean isCollectionHistoryClearedPeriodically() {
        return Boolean.parseBoolean(get("collectionHistoryClearedPeriodically"));
    }

    /**
     * Null until a date has been stored.
     */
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
        // Keys are kept under the "dialog." prefix; for example, the key confirmDelete is stored
        // as dialog.confirmDelete.
        return Boolean.parseBoolean(get("dialog." + key));
    }

    /**
     * Unticking removes the entry instead of storing false, and the change is saved at once.
     */
    public void setDialogToggled(String key, boolean toggled) {
        set("dialog." + key, toggled ? "true" : null);
        save();
    }

    /**
     * How legacy UUIDs (binary subtype 3) are read and shown; Java's byte order unless changed.
     */
    public t3.utils.bson.uuid.UuidRepresentation getUuidRepresentation() {
        String representation = get("uuidRepresentation");
        return representation == null ? t3.utils.bson.uuid.UuidRepresentation.JUUID
                : t3.utils.bson.uuid.UuidRepresentation.valueOf(representation);
    }

    public void setUuidRepresentation(t3.utils.bson.uuid.UuidRepresentation uuidRepresentation) {
        set("uuidRepresentation", uuidRepresentation.name());
    }

    public boolean isCollectionHistoryEnabled() {
        return Boolean.parseBoolean(get("collectionHistoryEnabled"));
    }

    /**
     * Stored as the text true or false and saved at once.
     */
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
        // Only the exact text "false" turns this off, so a missing key reads as true, and so do
        // "FALSE" and "no".
        return !"false".equals(get("resourcesEnabledByDefault"));
    }

    /**
     * The version that last ran with these preferences; the running version when none is stored.
     */
    public t3.utils.connman.version.ParsedVersion getLastVersionRun() {
        String version = get("lastVersionRun");
        // An unparsable stored version makes orElseThrow fail instead of falling back to the
        // running version.
        return (t3.utils.connman.version.ParsedVersion) t3.utils.connman.version.ParsedVersion
                .fromString(version != null ? version : t3.utils.AccessChecker.getAppInfo().getVersion())
                .orElseThrow();
    }

    /** The day the Free edition's welcome was shown, as "d-m-yyyy"; null until it was. */
    public String getFreeWelcomeShownDate() {
        return get("freeWelcomeShownDate");
    }

    /** The in-app notices shown so far, as NoticeData maps in JSON; null before the first. */
    public String getShownNotices() {
        return get("shownNotices");
    }

    /**
     * Null clears the recorded notices, through set's rule that null removes a key.
     */
    public void setShownNotices(String json) {
        set("shownNotices", json);
    }

    // Settings of the Preferences dialog's pages; the dialog saves them all on OK.

    public void setTheme(String theme) {
        set("theme", theme);
    }

    public void setEnabledByDefault(boolean enabled) {
        set("resourcesEnabledByDefault", String.valueOf(enabled));
    }

    public void setAutoUpdateEnabled(boolean enabled) {
        set("autoUpdate", String.valueOf(enabled));
    }

    public void setCollectionHistoryClearedOnExit(boolean cleared) {
        set("collectionHistoryClearedOnExit", String.valueOf(cleared));
    }

    public void setCollectionHistoryClearedPeriodically(boolean cleared) {
        set("collectionHistoryClearedPeriodically", String.valueOf(cleared));
    }

    /** The table view's colours by field type; the default scheme when none was saved. */
    public t3.utils.gui.dialogs.preferences.pages.colors.ColorScheme getTableColorScheme() {
        // ColorScheme.parse receives a default to use when the key is missing; the table and tree
        // share the field scheme, while the JSON view uses its own.
        return t3.utils.gui.dialogs.preferences.pages.colors.ColorScheme.parse(get("colors.table"),
                t3.utils.gui.dialogs.preferences.pages.colors.ColorScheme.defaultFieldScheme());
    }

    public void setTableColorScheme(t3.utils.gui.dialogs.preferences.pages.colors.ColorScheme scheme) {
        set("colors.table", scheme.format());
    }

    public t3.utils.gui.dialogs.preferences.pages.colors.ColorScheme getTreeColorScheme() {
        return t3.utils.gui.dialogs.preferences.pages.colors.ColorScheme.parse(get("colors.tree"),
                t3.utils.gui.dialogs.preferences.pages.colors.ColorScheme.defaultFieldScheme());
    }

    public void setTreeColorScheme(t3.utils.gui.dialogs.preferences.pages.colors.ColorScheme scheme) {
        set("colors.tree", scheme.format());
    }

    public t3.utils.gui.dialogs.preferences.pages.colors.ColorScheme getJsonColorScheme() {
        return t3.utils.gui.dialogs.preferences.pages.colors.ColorScheme.parse(get("colors.json"),
                t3.utils.gui.dialogs.preferences.pages.colors.ColorScheme.defaultJsonScheme());
    }

    public void setJsonColorScheme(t3.utils.gui.dialogs.preferences.pages.colors.ColorScheme scheme) {
        set("colors.json", scheme.format());
    }

    /** The recently opened connections' ids with their times, in JSON; null when there are none. */
    public String getRecentConnections() {
        return get("recentConnections");
    }

    public void setRecentConnections(String json) {
        set("recentConnections", json);
    }

    /** Whether the Quickstart page opens at start; it does unless the user turned it off. */
    public boolean isShowQuickstartPage() {
        // This uses the same rule as isEnabledByDefault: only the exact text "false" hides the
        // page.
        return !"false".equals(get("showQuickstartPage"));
    }

    public void setShowQuickstartPage(boolean show) {
        set("showQuickstartPage", String.valueOf(show));
    }

    /** The names of the features the user has opened, comma-separated; null before the first. */
    public String getAchievements() {
        return get("achievements");
    }

    public void setAchievements(String names) {
        set("achievements", names);
    }

    /**
     * Built lazily on the first request and reused afterwards.
     */
    private KeyMap keyMap;

    /** The key combinations of the shortcut actions: the defaults with the user's changes. */
    public synchronized KeyMap getKeyMap() {
        if (keyMap == null) {
            // this::get gives KeyMap read access to the stored keys without exposing the
            // Properties object.
            keyMap = new KeyMap(this::get);
        }
        return keyMap;
    }

    /** How the MongoDB tool of that name was chosen in the Preferences; null when it never was. */
    public String getToolChoice(String toolName) {
        // Stored under "tools." plus the name; for example,
        // tools.mongodump=custom:/opt/bin/mongodump or tools.mongorestore=bundled.
        return get("tools." + toolName);
    }

    /**
     * Not saved here; the change reaches the file only at the next save call.
     */
    public void setToolChoice(String toolName, String choice) {
        set("tools." + toolName, choice);
    }
}
