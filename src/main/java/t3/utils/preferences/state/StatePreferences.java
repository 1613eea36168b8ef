/*
 * Loads one properties file into a single shared instance the first time the class is used, then
 * answers two questions from it. The first is whether the saved session should be restored. The
 * second is whether the session state held by SessionStateStore was saved in a given ControlStyle.
 * The file is read only once, so later edits to it are not seen while the program runs.
 */
package t3.utils.preferences.state;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.pmw.tinylog.Logger;

import t3.utils.AppPaths;
import t3.utils.gui.styles.ControlStyle;
import t3.utils.state.SessionStateStore;

/**
 * Preferences about the saved session state, kept in {@code state-preferences.properties} in the
 * app's data folder.
 */
public final class StatePreferences {
    /** The session state key under which the main window records the style it was saved in. */
    public static final String CONTROL_STYLE_KEY = "controlStyle";

    /**
     * Created during class initialisation, so the file is read on the first access to the class.
     */
    private static final StatePreferences INSTANCE = new StatePreferences();

    private final Properties properties = new Properties();

    private StatePreferences() {
        Path file = AppPaths.resolve("state-preferences.properties");
        // A missing file leaves the properties empty, which keeps every setting at its default.
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                // A read failure is logged and not thrown, so the instance is still created.
                Logger.error(e, "Could not read the state preferences from {}", file);
            }
        }
    }

    public static StatePreferences getInstance() {
        return INSTANCE;
    }

    /** On unless the user switched it off. */
    public boolean isRestoreStateEnabled() {
        // Only the exact text false turns it off; a missing key, true, FALSE or any other text
        // keeps it on.
        return !"false".equals(properties.getProperty("restoreState"));
    }

    /**
     * Whether the saved state can be shown in the style: true when no state was saved, or it was
     * saved in the same style.
     */
    public boolean isCompatible(ControlStyle style) {
        SessionStateStore store = SessionStateStore.getInstance();
        // With no store there is no saved style, and that counts as compatible.
        String saved = store == null ? null : store.get(CONTROL_STYLE_KEY);
        return saved == null || saved.equals(style.getName());
    }
}
