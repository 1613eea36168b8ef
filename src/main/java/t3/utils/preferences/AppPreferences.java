package t3.utils.preferences;

/**
 * The user's application preferences, one instance per process.
 */
public class AppPreferences {

    private static final AppPreferences INSTANCE = new AppPreferences();

    public static AppPreferences getInstance() {
        return INSTANCE;
    }
}
